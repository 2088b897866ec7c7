/*
 * Checks the AnimalConfig singleton under Robolectric. Buying an animal by name flips its SKU in
 * the purchase map. setBackCurrentAnimal falls back to index 0 when the current animal isn't
 * owned. resetAnimalStatus marks every animal owned.
 */
package com.quaviren.constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/** The store's animal SKUs give the ownership ChooseCharacterFragment shows, and the current animal. */
@RunWith(RobolectricTestRunner.class)
public class AnimalConfigTest {
    /**
     * The SKU prefix is stripped so the expected strings show only short keys such as cat or rab.
     */
    private static final String P = "com.quaviren.numbercrunch.";

    /**
     * The TreeMap sorts the keys, so the printed map compares the same way on every run.
     */
    private static String owned() {
        return new TreeMap<>(AnimalConfig.getInstance().getPurchaseStatus()).toString().replace(P, "");
    }

    @Test
    public void skusUnlockTheirAnimalsAndStartOverLeavesOnlyAnOwnedOne() {
        AnimalConfig animals = AnimalConfig.getInstance();
        assertEquals("{cat=false, dog=false, fly=true, rab=false}", owned());
        assertEquals(0, animals.getCurrentANIMAL());

        // The purchase is made with the full name "rabbit", while the map's key is "rab".
        animals.setPurchaseANIMAL("rabbit");
        assertEquals("{cat=false, dog=false, fly=true, rab=true}", owned());

        animals.setCurrentANIMAL(1);
        animals.setBackCurrentAnimal();
        assertEquals("a dog not owned goes back to the butterfly", 0, animals.getCurrentANIMAL());
        // Index 3 stays current because the rabbit was bought just above.
        animals.setCurrentANIMAL(3);
        animals.setBackCurrentAnimal();
        assertEquals(3, animals.getCurrentANIMAL());

        animals.setPurchaseANIMAL("cat");
        animals.setPurchaseANIMAL("dog");
        assertEquals("{cat=true, dog=true, fly=true, rab=true}", owned());
    }

    @Test
    public void aPaidPlayerOwnsEveryAnimal() {
        // After the reset, all four keys read true, including the three never bought here.
        AnimalConfig.getInstance().resetAnimalStatus();
        assertEquals("{cat=true, dog=true, fly=true, rab=true}", owned());
    }
}
