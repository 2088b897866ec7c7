package com.quaviren.numbercrunchpaid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.mopub.mobileads.MoPubView;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorGameActivity extends BaseActivity {

    Handler handler;
    Handler timerHandler;
    private FrameLayout mainView;
    private MoPubView moPubView;
    private FrameLayout viewContainer;
    private int tileWidth;
    private int tileHeight;
    private boolean enableHint = false;
    /**
     * Read under the keys "users" and "falling", each holding a list of nests.
     */
    private HashMap _chipsMoved;
    private boolean _slidingDone;
    private int _autoAligment = 0;
    private ArrayList _specialBonus = new ArrayList();
    /**
     * Stays above 0 while an animation runs; killTriplets waits until it drops.
     */
    private int _animationInAction = 0;

    /**
     * slideViews calls execute with no arguments.
     */
    public interface CompletionHandler {
        public void execute(Object... parms);
    }

    /**
     * Slides views along X. Sliding in moves them to one screen width. Sliding out moves them to
     * twice that distance in half the time. Views are made visible before the animation starts.
     */
    private void slideViews(List<View> matrixViews, boolean inside, final CompletionHandler completion) {
        int shiftX = Constants.SCREENWIDTH;
        int duration = PlayConstants.STARTING_DURATION;
        if (!inside) {
            shiftX *= 2;
            duration /= 2;
        }

        AnimatorSet s = null;
        List<Animator> list1 = new ArrayList<Animator>();

        for (View view : matrixViews) {

            // With a single value, the animation runs from the current translation to shiftX,
            // which is an absolute target, not an offset.
            ObjectAnimator leftAnim = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) shiftX)
            );

            list1.add(leftAnim);
            view.setVisibility(View.VISIBLE);
        }
        s = new AnimatorSet();
        s.setDuration(duration);
        s.playTogether(list1);

        s.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                for (View view : matrixViews) {
                    view.clearAnimation();
                }
                // Android also calls onAnimationEnd after a cancel, so completion runs in that
                // case too.
                if (completion != null) {
                    completion.execute();
                }


            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        s.start();

    }

    /**
     * Moves each view one screen width right through its left margin. The layout params must be
     * FrameLayout.LayoutParams, or the cast throws.
     */
    private void slideBack(List<View> matrixViews) {

        for (View view : matrixViews) {
            FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) view.getLayoutParams();
            rl.leftMargin += Constants.SCREENWIDTH;
            view.setLayoutParams(rl);
        }
    }

    /**
     * Converts seconds to milliseconds, so 0.1 gives 100 ms. The new Handler binds to the calling
     * thread's Looper and replaces the field, but runnables already posted on earlier handlers
     * still run.
     */
    public void dispatchAfterDelay(double seconds, final Runnable r) {
        long ms = (long) (1000.0 * seconds);

        handler = new Handler();
        handler.postDelayed(r, ms);
    }

    /**
     * Posts through mainView, so r runs on the UI thread; mainView must already be set.
     */
    public void dispatchOnUIAfterDelay(double seconds, final Runnable r) {
        long ms = (long) (1000.0 * seconds);
        mainView.postDelayed(r, ms);
    }

    /**
     * With hints enabled, cancels any pending hint and schedules showHint 2500 ms later. With
     * hints disabled, does nothing.
     */
    private void resetHintTimer() {

        if (enableHint) {
            stopHintTimer();
            timerHandler = new Handler();
            timerHandler.postDelayed(new Runnable() {
                public void run() {
                    showHint();
                }
            }, 2500);

        }

    }

    /**
     * Restarts the hint countdown and shows the ad view again once the popups are gone.
     */
    public void allPopusRemoved() {
        resetHintTimer();
        if (moPubView != null)
            moPubView.setVisibility(View.VISIBLE);
    }

    private void stopHintTimer() {
        if (enableHint) {
            if (timerHandler != null) {
                // A null token removes every callback and message posted to this handler.
                timerHandler.removeCallbacksAndMessages(null);
            }

            timerHandler = null;
        }

    }

    /**
     * Returns direct children only; nested views are not included.
     */
    public ArrayList<View> allSubViews(ViewGroup view) {
        ArrayList<View> views = new ArrayList<View>();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = view.getChildAt(i);
            views.add(subView);
        }
        return views;
    }

    public ArrayList<PlanetNestView> allSubNests(ViewGroup view) {
        ArrayList<PlanetNestView> views = new ArrayList<PlanetNestView>();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = view.getChildAt(i);
            if (subView instanceof PlanetNestView)
                views.add((PlanetNestView) subView);
        }
        return views;
    }

    /**
     * Every view in list must be a PlanetNestView, or the cast throws.
     */
    private ArrayList<View> filterList(ArrayList<View> list, final int col) {

        Predicate<View> aCol = new Predicate<View>() {
            @Override
            public boolean apply(View view) {
                PlanetNestView nest = (PlanetNestView) view;
                return nest.col == col;
            }
        };
        return Utils.filter(list, aCol);

    }

    /**
     * Rerolls the tiles of the first run of three or more equal digits. Each new value differs
     * from the one before it, so the rerolled stretch has no two equal neighbours. Returns true
     * when a run was found.
     */
    public boolean changeTriplets(List tileButtons, boolean row) {

        ArrayList valueTiles = ListUtility.nestValues(tileButtons);
        String string = TextUtils.join("", valueTiles);
        String pattern = "(\\d)\\1{2,}";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(string);
        boolean found = false;
        if (m.find()) {

            // The pattern has one group, so groupCount() is 1 and this loop runs once, with i = 0
            // meaning the whole match. Match offsets are used directly as tile indexes.
            for (int i = 0; i < m.groupCount(); i++) {
                int s = m.start(i);
                int e = m.end(i);
                List arr = tileButtons.subList(s, e);
                ArrayList matchedTiles = new ArrayList(arr);
                ArrayList array = ListUtility.nestValues(matchedTiles);
                List<String> charArray = CommonUtility.break2Set(TextUtils.join("", array));
                ArrayList<Planet> planets = ListUtility.nestPlanet(matchedTiles);
                // Every character in the run is the same digit, so prev starts as the run's value
                // and the first new value must differ from it.
                String prev = charArray.get(charArray.size() - 1);
                for (Planet planet : planets) {
                    // Tiles with an empty name keep their value.
                    if (planet.getName().length() != 0) {
                        String randomName = randomTileName();
                        while (randomName.equals(prev)) {
                            randomName = randomTileName();
                        }
                        planet.setNewNumber(randomName);
                        prev = randomName;
                    }
                }
                found = true;
            }

        }
        return found;

    }

    /**
     * Sorts ascending by Integer tag, in place. A tag that is not an Integer throws
     * ClassCastException.
     */
    private List sort(final List<PlanetNestView> array) {
        Collections.sort(array, new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView node1, PlanetNestView node2) {

                int Tag1 = (Integer) node1.getTag();
                int Tag2 = (Integer) node2.getTag();
                return (Tag1 > Tag2 ? 1 : -1);
            }
        });
        return array;
    }

    /**
     * Sorts descending by Integer tag, in place, under the same Integer-tag rule as sort.
     */
    private List reverseSort(final List<PlanetNestView> array) {
        Collections.sort(array, new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView node1, PlanetNestView node2) {

                int Tag1 = (Integer) node1.getTag();
                int Tag2 = (Integer) node2.getTag();
                return (Tag1 > Tag2 ? -1 : 1);
            }
        });
        return array;
    }

    /**
     * Sorts tiles by tag, joins their values as "v:" tokens and finds runs of three or more equal
     * tokens. For example, values 4, 4, 4, 2 give "4:4:4:2:" with the single run "4:4:4:". Each
     * run is returned as its own list of tiles.
     */
    private List findTriplets(List tileButtons, boolean row) {

        // sort reorders the caller's list in place.
        List list = sort(tileButtons);
        List valueTiles = ListUtility.nestDoubleValues(list);
        String string1 = TextUtils.join(":", valueTiles);

        // The trailing colon makes the last value end in ":" like the others, so a run at the end
        // of the line also matches.
        String string = String.format(Locale.US, "%s:", string1);
        List array = new ArrayList();
        String pattern = "(\\d+:)\\1{2,}";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(string);

        while (m.find()) {
            System.out.println("start(): " + m.start());
            System.out.println("end(): " + m.end());

            int s = m.start();
            int e = m.end();
            int length = e - s;
            // every tile takes three characters in the joined string
            List arr = list.subList(s / 3, (s / 3) + (length / 3));
            ArrayList matchedTiles = new ArrayList(arr);
            array.add(matchedTiles);

        }
        return array;

    }

    /**
     * Collects every run of three or more, columns first and then rows, under Integer keys 0, 1, 2
     * and so on in that order. A tile can sit in both a column run and a row run; findLandT merges
     * those.
     */
    private HashMap allMatches() {

        HashMap alignedTiles = new HashMap();
        int k = 0;

        for (int i = 0; i < tileWidth; i++) {
            final int mycol = i;
            Predicate iCol = new Predicate() {
                @Override
                public boolean apply(Object object) {

                    if (object instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView) object;
                        if (nest.getCol() == mycol)
                            return true;
                    }

                    return false;
                }
            };

            List matchedNestTiles = Utils.filter(allSubViews(viewContainer), iCol);
            List<ArrayList> matches = findTriplets(matchedNestTiles, false);
            if (matches.size() > 0) {
                for (ArrayList arr : matches) {
                    alignedTiles.put(k, arr);
                    k++;
                }
            }
        }

        for (int i = 0; i < tileHeight; i++) {
            final int mycol = i;
            Predicate iCol = new Predicate() {
                @Override
                public boolean apply(Object object) {

                    if (object instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView) object;
                        if (nest.getRow() == mycol)
                            return true;
                    }

                    return false;
                }
            };

            List matchedNestTiles = Utils.filter(allSubViews(viewContainer), iCol);
            List<ArrayList> matches = findTriplets(matchedNestTiles, true);
            if (matches.size() > 0) {
                for (ArrayList arr : matches) {
                    alignedTiles.put(k, arr);
                    k++;
                }
            }

        }

        return alignedTiles;

    }

    /**
     * Picks the tile that carries a bonus: the last user-moved tile in the match, otherwise the
     * last falling tile. If _specialBonus already holds more than one entry with that tile's tag,
     * the first tile of the intersection is used instead. Returns null when no moved or falling
     * tile is in the match.
     */
    private Object patternMakerChip(List array) {
        final List usersChips = (List) _chipsMoved.get("users");
        List intersect = null;
        Object node = null;

        if (usersChips != null && usersChips.size() > 0) {
            Predicate intersectPD = new Predicate() {
                @Override
                public boolean apply(Object object) {

                    if (object instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView) object;
                        if (usersChips.contains(nest))
                            return true;
                    }

                    return false;
                }
            };
            intersect = Utils.filter(array, intersectPD);

            if (intersect.size() > 0) {
                final Object mynode = intersect.get(intersect.size() - 1);
                node = mynode;
                if (_specialBonus.size() > 0) {
                    Predicate intersectPD1 = new Predicate() {
                        @Override
                        public boolean apply(Object object) {

                            if (object instanceof PlanetNestView) {
                                PlanetNestView nest = (PlanetNestView) object;
                                if (nest.getTag() == ((PlanetNestView) mynode).getTag())
                                    return true;
                            }

                            return false;
                        }
                    };
                    List existingNode = Utils.filter(_specialBonus, intersectPD1);
                    if (existingNode != null && existingNode.size() > 1) {
                        node = intersect.get(0);
                    }
                }

                if (node != null) {
                    return node;
                }

            }
        }

        final List fallingChips = (List) _chipsMoved.get("falling");
        Predicate intersectFalling = new Predicate() {
            @Override
            public boolean apply(Object object) {

                if (object instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) object;
                    if (fallingChips.contains(nest))
                        return true;
                }

                return false;
            }
        };

        if (fallingChips != null) {
            intersect = Utils.filter(array, intersectFalling);
        }

        if (intersect.size() > 0) {
            node = intersect.get(intersect.size() - 1);

            if (_specialBonus.size() > 0) {
                final Object mynode = intersect.get(intersect.size() - 1);
                node = mynode;
                Predicate intersectPD1 = new Predicate() {
                    @Override
                    public boolean apply(Object object) {

                        if (object instanceof PlanetNestView) {
                            PlanetNestView nest = (PlanetNestView) object;
                            if (nest.getTag() == ((PlanetNestView) mynode).getTag())
                                return true;
                        }

                        return false;
                    }
                };
                List existingNode = Utils.filter(_specialBonus, intersectPD1);
                if (existingNode != null && existingNode.size() > 1) {
                    node = intersect.get(0);
                }

            }
        }

        return node;

    }

    /**
     * Same choice as patternMakerChip, but limited to user-moved tiles. The "users" list must be
     * present in _chipsMoved before any nest is tested.
     */
    private Object patternMakerChipUsers(List array) {
        final List usersChips = (List) _chipsMoved.get("users");

        Predicate intersectPD = new Predicate() {
            @Override
            public boolean apply(Object object) {

                if (object instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) object;
                    if (usersChips.contains(nest))
                        return true;
                }

                return false;
            }
        };

        List intersect = Utils.filter(array, intersectPD);
        Object node = null;
        if (intersect.size() > 0) {

            final Object mynode = intersect.get(intersect.size() - 1);
            node = mynode;
            if (_specialBonus.size() > 0) {
                Predicate intersectPD1 = new Predicate() {
                    @Override
                    public boolean apply(Object object) {

                        if (object instanceof PlanetNestView) {
                            PlanetNestView nest = (PlanetNestView) object;
                            if (nest.getTag() == ((PlanetNestView) mynode).getTag())
                                return true;
                        }

                        return false;
                    }
                };
                List existingNode = Utils.filter(_specialBonus, intersectPD1);
                if (existingNode != null && existingNode.size() > 1) {
                    node = intersect.get(0);
                }

            }

        }

        return node;

    }

    /**
     * Merges overlapping matches into groups keyed "0", "1", and so on. A group of exactly four
     * equal values gets bonus key "8", and five or more gets key "7". Any later match sharing a
     * tile with this one is folded in, and the shared tile decides between "T" and "L". Every
     * bonus entry carries tag "8".
     */
    private HashMap findLandT(HashMap possibleDup) {
        HashMap bonusDict = new HashMap();
        HashMap selectDict = new HashMap();
        HashMap<String, HashMap> uniqueDictionary = new HashMap<String, HashMap>();
        boolean someAchieved = false;
        Integer k = 0;
        String matchValue = "";
        ArrayList keyArray = new ArrayList();

        ArrayList keys = new ArrayList(possibleDup.keySet());
        for (int i = 0; i < keys.size(); i++) {
            final Object key1 = keys.get(i);
            // A key already folded into an earlier group is skipped, so each tile set is reported
            // once. The first key can never be in keyArray, so a non-empty input always yields at
            // least one group.
            if (!keyArray.contains(key1)) {
                final List array1 = (List) possibleDup.get(key1);
                if (array1.size() == 4) {
                    List values = ListUtility.nestValues(array1);
                    ArrayList uniqArray = new ArrayList<String>(CommonUtility.break2Set(TextUtils.join("", values)));

                    // A size of 1 from break2Set is taken to mean that all four tiles hold the
                    // same value.
                    if (uniqArray.size() == 1) {
                        // Falls back to the last tile of the match when no moved or falling chip
                        // is in it.
                        Object node = patternMakerChip(array1);
                        if (node == null)
                            node = array1.get(array1.size() - 1);
                        Map<String, Object> dictionary = new HashMap<String, Object>();
                        dictionary.put("nest", node);
                        dictionary.put("tag", "8");
                        matchValue = (String) values.get(0);
                        bonusDict.put("8", dictionary);
                        if (values.get(0).equals("9") && AccomplishmentsOutbox.getInstance().m360DegreeAchievement != true) {
                            AccomplishmentsOutbox.getInstance().m360DegreeAchievement = true;
                            someAchieved = true;
                        }
                    }
                }

                // A run of five or more never reaches the size-4 branch, so it only gets bonus
                // "7".
                if (array1.size() >= 5) {
                    List values = ListUtility.nestValues(array1);
                    List<String> charArray = new ArrayList<String>(CommonUtility.break2Set(TextUtils.join("", values)));
                    matchValue = (String) values.get(0);

                    if (charArray.size() == 1) {
                        Object node = patternMakerChip(array1);
                        if (node == null)
                            node = array1.get(array1.size() - 1);
                        Map<String, Object> dictionary = new HashMap<String, Object>();
                        dictionary.put("nest", node);
                        dictionary.put("tag", "8");
                        if (values.get(0).equals("9") && AccomplishmentsOutbox.getInstance().m360DegreeAchievement != true) {
                            AccomplishmentsOutbox.getInstance().m360DegreeAchievement = true;
                            someAchieved = true;
                        }
                        bonusDict.put("7", dictionary);
                    }
                }

                Predicate intersectPD = new Predicate() {
                    @Override
                    public boolean apply(Object object) {

                        if (object instanceof PlanetNestView) {
                            PlanetNestView nest = (PlanetNestView) object;
                            if (array1.contains(nest))
                                return true;
                        }
                        return false;
                    }
                };

                HashSet set = new HashSet(array1);
                List iArray = new ArrayList();

                // Only later keys are compared, so each pair of matches is checked once. The last
                // shared tile of each overlap becomes a pivot for the T/L test.
                for (int j = i + 1; j < keys.size(); j++) {
                    final Object key2 = keys.get(j);
                    final List array2 = (List) possibleDup.get(key2);
                    List intersect = Utils.filter(array2, intersectPD);
                    if (intersect.size() > 0) {
                        set.addAll(array2);
                        keyArray.add(key2);
                        iArray.add(intersect.get(intersect.size() - 1));

                    }
                }

                if (iArray.size() > 0) {

                    for (Object node : iArray) {
                        ArrayList nArray = new ArrayList(Arrays.asList(node));
                        final List surroundings = findSurroundingPlanets(nArray);

                        Predicate intersectPD1 = new Predicate() {
                            @Override
                            public boolean apply(Object object) {

                                if (object instanceof PlanetNestView) {
                                    PlanetNestView nest = (PlanetNestView) object;
                                    if (surroundings.contains(nest))
                                        return true;
                                }

                                return false;
                            }
                        };

                        List interSurrounds = Utils.filter(set, intersectPD1);

                        if (matchValue.equals("9") && AccomplishmentsOutbox.getInstance().m360DegreeAchievement != true) {
                            AccomplishmentsOutbox.getInstance().m360DegreeAchievement = true;
                            someAchieved = true;
                        }

                        // More than three merged tiles around the pivot count as a T shape;
                        // anything else is an L. Both shapes set the same achievement flag.
                        if (interSurrounds.size() > 3) {
                            Map<String, Object> dictionary = new HashMap<String, Object>();
                            dictionary.put("nest", node);
                            dictionary.put("tag", "8");
                            bonusDict.put("T", dictionary);
                            if (AccomplishmentsOutbox.getInstance().mMatchTAchievement != true) {
                                AccomplishmentsOutbox.getInstance().mMatchTAchievement = true;
                                someAchieved = true;
                            }

                        } else {
                            Map<String, Object> dictionary = new HashMap<String, Object>();
                            dictionary.put("nest", node);
                            dictionary.put("tag", "8");
                            bonusDict.put("L", dictionary);
                            if (AccomplishmentsOutbox.getInstance().mMatchTAchievement != true) {
                                AccomplishmentsOutbox.getInstance().mMatchTAchievement = true;
                                someAchieved = true;
                            }

                        }
                    }
                }

                // Drops any chips from this group that a group stored earlier in uniqueDictionary
                // already holds.
                HashMap fullDict = new HashMap();
                for (Object key : uniqueDictionary.keySet()) {
                    HashMap value = (HashMap) uniqueDictionary.get(key);
                    final List chips = new ArrayList(Arrays.asList((PlanetNestView[]) value.get("chips")));
                    Predicate intersectPD2 = new Predicate() {
                        @Override
                        public boolean apply(Object object) {

                            if (object instanceof PlanetNestView) {
                                PlanetNestView nest = (PlanetNestView) object;
                                if (chips.contains(nest))
                                    return true;
                            }

                            return false;
                        }
                    };
                    for (Object chip : Utils.filter(set, intersectPD2)) {
                        set.remove(chip);
                    }
                }

                final List existingBonus = CommonUtility.dictValues(uniqueDictionary);
                Predicate predicatebonus = new Predicate() {
                    @Override
                    public boolean apply(Object object) {

                        if (object instanceof HashMap) {
                            Object f = ((HashMap) object).get("nest");
                            if (existingBonus.size() == 0 || !existingBonus.contains(f))
                                return true;
                        }

                        return false;
                    }
                };

                if (bonusDict.size() > 0) {
                    List arr = new ArrayList(bonusDict.values());
                    final List bonuses = Utils.filter(arr, predicatebonus);

                    if (arr.size() > 0) {
                        List bonus7 = null;
                        // Only tag "8" is looked up, and every bonus entry built above carries tag
                        // "8". So the first entry left after filtering is the one selected.
                        for (String type : new ArrayList<String>(Arrays.asList(new String[]{"8"}))) {
                            final String type1 = type;
                            Predicate predicate1 = new Predicate() {
                                @Override
                                public boolean apply(Object object) {

                                    if (object instanceof HashMap) {
                                        String f = (String) ((HashMap) object).get("tag");
                                        if (f.equals(type1))
                                            return true;
                                    }

                                    return false;
                                }
                            };

                            bonus7 = Utils.filter(bonuses, predicate1);
                            if (bonus7.size() > 0) {
                                selectDict = (HashMap) bonus7.get(0);
                                break;
                            }

                        }

                    }

                }

                fullDict.put("chips", set.toArray(new PlanetNestView[set.size()]));
                if (selectDict.keySet().size() > 0) {
                    fullDict.put("bonus", selectDict);

                }

                uniqueDictionary.put(k.toString(), fullDict);

                k += 1;
            }

        }

        // Accomplishments are pushed once, after all groups, and only if some flag went from unset
        // to set during this call.
        if (someAchieved) {
            GoogleManager.getInstance().pushAccomplishments();
        }

        return uniqueDictionary;

    }

    /**
     * Before sliding is done, removes every triplet at once. After that, it waits for running
     * animations and then removes one merged group.
     */
    private void killTriplets(final HashMap possibleDup) {

        if (possibleDup.size() > 0) {
            if (_slidingDone == false) {
                removeAllTriplets();
            } else {
                // Re-posts itself every 100 ms while an animation is still running, reusing the
                // same map on each retry.
                if (_animationInAction > 0) {
                    dispatchAfterDelay(0.1, new Runnable() {
                        @Override
                        public void run() {
                            killTriplets(possibleDup);
                        }
                    });

                    return;
                }

                HashMap uniqUeDict = findLandT(possibleDup);

                // Marks an animation as running before removal starts, so a second call queues
                // behind this one.
                setMyAnimationInAction(1);
                PlanetNestView[] externalArray;
                ArrayList selArray = new ArrayList();

                // With several groups, findPriorityPattern picks one. With exactly one, that group
                // is used as it is.
                if (uniqUeDict.values().size() > 1) {
                    HashMap myDict = findPriorityPattern(uniqUeDict);
                    externalArray = (PlanetNestView[]) myDict.get("chips");
                    selArray.addAll(Arrays.asList(externalArray));

                } else {
                    List l = new ArrayList(uniqUeDict.values());
                    HashMap myDict = (HashMap) l.get(l.size() - 1);
                    externalArray = (PlanetNestView[]) myDict.get("chips");
                    selArray.addAll(Arrays.asList(externalArray));

                }

                _autoAligment++;
                // Cleared only after patternMakerChip has consulted it for this removal.
                _specialBonus.clear();
                breakinBatches(0, selArray);

            }

        }
    }

    private void breakinBatches(final int counter, List batch1) {

        List<String> ringTypes = new ArrayList<String>();
        List rings = new ArrayList();
        int i = 0;
        boolean differentRingAlign = false;

        List<String> charArray = new ArrayList<String>();

        if (charArray.size() > 1) {
            differentRingAlign = true;
        }

        if (charArray.size() == 3) {

        }

        if (differentRingAlign == false) {
            for (String type : ringTypes) {
                if (type.equals("6")) {
                    i += 1;
                }

            }
        }

        if (differentRingAlign == false) {
            i = 0;
            for (String type : ringTypes) {
                if (type.equals("7"))
                    i += 1;
            }
        }

        switch (rings.size()) {
            default:
                break;

        }

        final List batch = batch1;

        if (rings.size() > 3) {

        }

        // Removes duplicates of tiles that appear in more than one merged match. The order of
        // uniBatch follows HashSet iteration, not batch order, and the original batch is passed
        // along as well.
        Set uniqbatch = new HashSet(batch);
        final List uniBatch = new ArrayList(Arrays.asList(uniqbatch.toArray()));

        // Even a zero delay defers breakTheChips to a later pass of the message loop.
        dispatchAfterDelay(0, new Runnable() {
            @Override
            public void run() {
                breakTheChips(0, uniBatch, 0, rings, batch);

            }
        });
    }

}
