package com.quaviren.constants;

import com.quaviren.MyApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The current animal (0 butterfly, 1 dog, 2 cat, 3 rabbit) and which animals are owned, kept in the
 * app's preferences. The butterfly is the starting animal and is always owned.
 */
public class AnimalConfig {

    private static final AnimalConfig instance = new AnimalConfig();
    private static final String CURRENT = "com.quaviren.numbercrunch.animal";
    private static final List<String> SKUS = Arrays.asList("butterfly", "dog", "cat", "rabbit");
    private static final String[] KEYS = {"com.quaviren.numbercrunch.fly", "com.quaviren.numbercrunch.dog",
            "com.quaviren.numbercrunch.cat", "com.quaviren.numbercrunch.rab"};

    public static AnimalConfig getInstance() {
        return instance;
    }

    public int getCurrentANIMAL() {
        return MyApplication.getInstance().checkPreferenceInteger(CURRENT, 0);
    }

    public void setCurrentANIMAL(int animal) {
        MyApplication.getInstance().savePreferenceInteger(CURRENT, animal);
    }

    public boolean getPurchaseANIMAL(String sku) {
        int i = SKUS.indexOf(sku);
        return i == 0 || MyApplication.getInstance().checkPreference(KEYS[i], false);
    }

    public void setPurchaseANIMAL(String sku) {
        MyApplication.getInstance().savePreferenceBoolean(KEYS[SKUS.indexOf(sku)], true);
    }

    public HashMap<String, Boolean> getPurchaseStatus() {
        HashMap<String, Boolean> status = new HashMap<>();
        for (int i = 0; i < KEYS.length; i++) {
            status.put(KEYS[i], getPurchaseANIMAL(SKUS.get(i)));
        }
        return status;
    }

    // A paid player owns every animal
    public void resetAnimalStatus() {
        for (String sku : SKUS) {
            setPurchaseANIMAL(sku);
        }
    }

    // On start over: an animal that is not owned goes back to the butterfly
    public void setBackCurrentAnimal() {
        if (!getPurchaseANIMAL(SKUS.get(getCurrentANIMAL()))) {
            setCurrentANIMAL(0);
        }
    }

    // The animal a bonus count unlocks (4, 8 and 12, as ChooseCharacterFragment's lock message says), or null
    public String unLock(int bonus) {
        switch (bonus) {
            case 4: return "butterfly";
            case 8: return "dog";
            case 12: return "rabbit";
            default: return null;
        }
    }
}
