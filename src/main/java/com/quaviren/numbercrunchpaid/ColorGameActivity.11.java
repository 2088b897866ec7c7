package com.quaviren.numbercrunchpaid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.MyStringUtil;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorGameActivity extends BaseActivity {
	private FrameLayout viewContainer;

	public boolean viewEnabled;

	private boolean _readyToPlay;

	AnimatorSet mglowAnimatorSet;

	List<List<PlanetNestView>> _swapsHints = new ArrayList<List<PlanetNestView>>();
	List<List<PlanetNestView>> _movesHints = new ArrayList<List<PlanetNestView>>();
	List<List<PlanetNestView>> _movesPlusHints = new ArrayList<List<PlanetNestView>>();
	List<List<PlanetNestView>> _movesMinusHints = new ArrayList<List<PlanetNestView>>();

	/**
	 * Callback run when a glow finishes or is cancelled, with no arguments.
	 */
	public interface CompletionHandler {
		public void execute(Object... parms);
	}

	{
		// Set here so the field is never null before the first glow.
		mglowAnimatorSet = new AnimatorSet();
	}
	
	private void showHint() {
		// No hint while a window is open, before play is ready, or while the view is disabled.
		if (_windowPopped || !_readyToPlay||!viewEnabled)
			return;

		// The find methods only append, so the lists are rebuilt for each search.
		_swapsHints = new ArrayList<List<PlanetNestView>>();
		_movesHints = new ArrayList<List<PlanetNestView>>();

		_movesPlusHints = new ArrayList<List<PlanetNestView>>();
		_movesMinusHints = new ArrayList<List<PlanetNestView>>();

		boolean hintFound = false;

		findHints();

		List planets = null;

		if (_movesHints.size() > 0) {
			List<PlanetNestView> array;

			// Minus hints win over plus hints.
			if (_movesMinusHints.size() > 0) {
				array = _movesMinusHints.get(0);
			} else {
				array = _movesPlusHints.get(0);
			}

			if (array.size() > 0) {

				// Hints of fewer than three tiles, such as the two-tile ones from the column scan,
				// use displayAddHint.
				if (array.size() < 3) {
					displayAddHint(array);
				} else {
					displayHint(array);
				}

				hintFound = true;

				planets = ListUtility.valueKeys(array, "getPlanet");

			}

		} else if (_swapsHints.size() > 0) {

			planets = ListUtility.valueKeys(_swapsHints.get(0), "getPlanet");

			displayHint(_swapsHints.get(0));
			hintFound = true;

		}

		if (hintFound && planets != null) {
			glowPlanetOnce(planets, new CompletionHandler() {

				@Override
				public void execute(Object... parms) {

				}
			});
		}

		// Runs whether or not a hint was shown, so hints keep recurring on the timer.
		resetHintTimer();

	}

	private void glowPlanetOnce(final List<Planet> planets,
			final CompletionHandler completion) {
		ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<ObjectAnimator>();
		for (Planet p : planets) {
			ObjectAnimator oa = ObjectAnimator
					.ofFloat(p, View.ALPHA, 1f, 0f);
			oa.setRepeatCount(1);
			oa.setRepeatMode(ValueAnimator.REVERSE);
			arrayListObjectAnimators.add(oa);
		}

		mglowAnimatorSet = new AnimatorSet();
		mglowAnimatorSet.setDuration(300);

		ObjectAnimator[] animators = arrayListObjectAnimators
				.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);

		mglowAnimatorSet.playTogether(animators);
		mglowAnimatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Restoring alpha on end as well as cancel keeps a stopped glow from leaving
				// planets faded.
				for (Planet p : planets) {
					p.clearAnimation();
					p.setAlpha(1f);
				}

				if (completion != null) {
					completion.execute();
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				for (Planet p : planets) {
					p.clearAnimation();
					p.setAlpha(1f);
				}

				if (completion != null) {
					completion.execute();
				}

			}
		});
		mglowAnimatorSet.start();

	}

	private void findHintsForRow(List tileButtons, boolean isrow) {
		List valueTiles = ListUtility.nestValues(tileButtons);

		String string = TextUtils.join("", valueTiles);

		Pattern pattern = Pattern.compile("(\\d)\\1");

		int len = string.length();

		Matcher m = pattern.matcher(string);

		if (m.find()) {
			if (isrow) {
				do {
					findComboForRow(m, tileButtons);
					String rstring = string.substring(m.start(0) + 1);
					// Padding the rest back to the original length keeps match offsets usable as
					// indices into tileButtons, so each tile's value must join to exactly one
					// character. Advancing by one lets overlapping runs count: values 5,5,5,2 give
					// "5552", a pair at tiles 0-1, then a pair at tiles 1-2.
					rstring = MyStringUtil.padLeft(rstring, len);
					m = pattern.matcher(rstring);
				} while (m.find());

			} else {
				do {
					findComboForCol(m, tileButtons);
					String rstring = string.substring(m.start(0) + 1);
					rstring = MyStringUtil.padLeft(rstring, len);
					m = pattern.matcher(rstring);
				} while (m.find());
			}

		}

	}

	private void findMidHintsForRow(List tileButtons, boolean isrow) {
		List valueTiles = ListUtility.nestValues(tileButtons);
		String string = TextUtils.join("", valueTiles);

		Pattern pattern = Pattern.compile("(\\d)\\1");

		Matcher m = pattern.matcher(string);

		int len = string.length();

		if (m.find()) {
			if (isrow) {
				do {

					findMidComboForRow(m, tileButtons);
					String rstring = string.substring(m.start(0) + 1);

					rstring = MyStringUtil.padLeft(rstring, len);

					m = pattern.matcher(rstring);
				} while (m.find());

			} else {
				do {
					findMidComboForCol(m, tileButtons);
					String rstring = string.substring(m.start(0) + 1);
					rstring = MyStringUtil.padLeft(rstring, len);

					m = pattern.matcher(rstring);
				} while (m.find());
			}

		}

	}

	private void findComboForRow(Matcher m, List tileButtons) {
		// The pattern has one capturing group, so groupCount() is 1 and only i = 0 runs: group 0,
		// the whole two-tile match.
		for (int i = 0; i < m.groupCount(); i++) {
			int s = m.start(i);
			int e = m.end(i);

			List<PlanetNestView> matchedTiles = new ArrayList<PlanetNestView>(
					tileButtons.subList(s, e));

			if (matchedTiles.size() == 0)
				continue;

			int matchingNumber = matchedTiles.get(0).getIntValue();

			// pre check -2 for swap

			int loc = (s - 2);

			if (loc >= 0) {
				boolean ignore = false;

				List<PlanetNestView> prev2 = new ArrayList<PlanetNestView>(
						tileButtons.subList(loc, loc + 2));

				if (!ListUtility.nestPlanet(prev2).contains(null)) {

					int swapnumber = prev2.get(0).getIntValue();

					if (!ignore) {
						if (swapnumber == matchingNumber) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();
							array.addAll(matchedTiles);
							array.addAll(prev2);

							_swapsHints.add(array);
						}
					}
				}

			}

			// end pre check -2

			// post check +2 for swap

			if ((e + 2) <= tileButtons.size()) {
				boolean ignore = false;

				List<PlanetNestView> next2 = new ArrayList<PlanetNestView>(
						tileButtons.subList(e, e + 2));

				if (next2.size() > 0
						&& !ListUtility.nestPlanets(next2).contains(null)) {

					// Mirror of the pre check: the tile at e+1, two places past the pair, must
					// hold the same value.
					int swapnumber = next2.get(next2.size() - 1).getIntValue();

					if (!ignore) {
						if (swapnumber == matchingNumber) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();
							array.addAll(matchedTiles);
							array.addAll(next2);

							_swapsHints.add(array);
						}
					}
				}

			}

			// end post check +2

			// corner surrounding case
			List rootCorner = findRowCorner(matchedTiles);

			for (Object object : rootCorner) {
				List<PlanetNestView> sides = (List<PlanetNestView>) object;

				boolean topCase = false, bottomCase = false;

				if (sides.size() < 2)
					continue;

				// two sides more than one row apart are skipped
				if (sides.size() == 2) {
					List<Object> rows = ListUtility.valueKeys(sides, "getRow");
					int lastrow = (Integer) rows.get(rows.size() - 1);
					int firstrow = (Integer) rows.get(0);
					if (Math.abs(lastrow - firstrow) > 1)
						continue;
				}

				// Three or more sides allow both cases. With exactly two, a first side on the
				// matched row means only the bottom case applies, otherwise only the top case.
				if (sides.size() > 2) {
					topCase = true;
					bottomCase = true;
				} else {
					if (sides.get(0).row == matchedTiles.get(0).row) {
						bottomCase = true;
					} else
						topCase = true;
				}

				List<PlanetNestView> top2 = null, top1 = null, next2 = null, next3 = null;

				int curnum = 0,

				nextnum = 0,

				tcur = 0,

				tnext = 0,

				top1num = 0;

				if (topCase) {

					top2 = sides.subList(0, 2);

					tcur = ListUtility.sumValue(top2);

					curnum = top2.get(0).getIntValue()
							- top2.get(1).getIntValue();

					top1 = sides.subList(0, 1);
					top1num = ListUtility.sumValue(top1);

				}

				if (bottomCase) {
					if (topCase) {
						next2 = sides.subList(1, 3);

						next3 = sides.subList(0, 2);

					} else {
						next2 = sides.subList(0, 2);

					}

					// A value of " " marks a blank tile, so no difference is taken and the number
					// stays 0.
					if (next2 != null && next2.size() > 1
							&& !(ListUtility.nestValues(next2).contains(" ")))
						nextnum = next2.get(0).getIntValue()
								- next2.get(1).getIntValue();

					if (next3 != null && next3.size() > 1
							&& !(ListUtility.nestValues(next3).contains(" ")))
						tnext = next3.get(0).getIntValue()
								- next3.get(1).getIntValue();

				}

				// Checks run sum first, then differences, and each match ends with continue, so
				// one corner entry adds at most one hint.
				if (tcur == matchingNumber) {
					boolean ignore = false;

					List<Object> tags = ListUtility.valueKeys(top2,
							"getTagsValue");

					// Pairs holding a tile tagged "4", or a Beer special, never become hints.
					if (tags.contains("4"))
						ignore = true;

					if (toSpecialForHint(top2))
						ignore = true;

					if (!ignore) {
						List<PlanetNestView> array = new ArrayList<PlanetNestView>();
						array.addAll(matchedTiles);
						array.addAll(top2);

						_movesPlusHints.add(array);
					}

					continue;
				}

				if (curnum == matchingNumber) {
					boolean ignore = false;

					List<Object> tags = ListUtility.valueKeys(top2,
							"getTagsValue");

					if (tags.contains("4"))
						ignore = true;

					if (toSpecialForHint(top2))
						ignore = true;

					if (!ignore) {
						List<PlanetNestView> array = new ArrayList<PlanetNestView>();
						array.addAll(matchedTiles);
						array.addAll(top2);
						_movesMinusHints.add(array);
					}

					continue;
				}

				if (nextnum == matchingNumber) {
					boolean ignore = false;

					List<Object> tags = ListUtility.valueKeys(next2,
							"getTagsValue");

					if (tags.contains("4"))
						ignore = true;

					if (toSpecialForHint(next2))
						ignore = true;

					if (!ignore) {
						List<PlanetNestView> array = new ArrayList<PlanetNestView>();
						array.addAll(matchedTiles);
						array.addAll(next2);
						_movesMinusHints.add(array);
					}

					continue;
				}

				if (tnext == matchingNumber) {
					boolean ignore = false;

					List<Object> tags = ListUtility.valueKeys(next3,
							"getTagsValue");

					if (tags.contains("4"))
						ignore = true;

					if (toSpecialForHint(next3))
						ignore = true;

					if (!ignore) {
						List<PlanetNestView> array = new ArrayList<PlanetNestView>();
						array.addAll(matchedTiles);
						array.addAll(next3);
						_movesMinusHints.add(array);
					}

					continue;
				}
				// Pairs of consecutive tiles below top in its column. Pairs with a zero value are
				// skipped. A positive difference gives a minus hint, otherwise a sum under 10
				// gives a plus hint: 7,3 is minus, 2,5 is plus, 5,5 gives none. These hints hold
				// only the two tiles, not the matched pair.
				if (top1num == matchingNumber) {

					final PlanetNestView top = top1.get(0);

					Predicate<PlanetNestView> p = null;

					p = (new Predicate<PlanetNestView>() {
						public boolean apply(PlanetNestView post) {
							return post.col == top.getCol()
									&& post.row > top.row;
						}
					});

					List<PlanetNestView> bottomBlocks = Utils.filter(
							allSubNests(viewContainer), p);

					for (int j = 0; j < (bottomBlocks.size() - 1); j++) {

						PlanetNestView top2tmp = bottomBlocks.get(j);
						PlanetNestView bottom2tmp = bottomBlocks.get(j + 1);

						if (top2tmp.getIntValue() == 0
								|| bottom2tmp.getIntValue() == 0)
							continue;

						int top2tmpNum = top2tmp.getIntValue()
								- bottom2tmp.getIntValue();

						int bottom2tmpNum = top2tmp.getIntValue()
								+ bottom2tmp.getIntValue();

						if (top2tmpNum > 0 || bottom2tmpNum < 10) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();

							if (top2tmpNum > 0) {
								// generate a move based on 2 tiles below

								array.add(top2tmp);
								array.add(bottom2tmp);
								_movesMinusHints.add(array);

							} else {
								// generate a move based on 2 tiles below
								array.add(top2tmp);
								array.add(bottom2tmp);
								_movesPlusHints.add(array);

							}

						}

					}

				}

			}
			// end corner surrounding case
		}

	}

	/**
	 * True when any tile in the batch has the Beer special type.
	 */
	private boolean toSpecialForHint(List<PlanetNestView> batch) {
		boolean found = true;
		for (PlanetNestView pView : batch) {
			if (pView.specialType(true).equals("Beer")) {
				return found;
			}
		}

		return !found;
	}

	/**
	 * Same test as toSpecialForHint, for an array.
	 */
	private boolean toSpecialForHintA(PlanetNestView[] batch) {
		boolean found = true;
		for (PlanetNestView pView : batch) {
			if (pView.specialType(true).equals("Beer")) {
				return found;
			}
		}

		return !found;
	}

	private boolean frozenForHint(List batch) {
		boolean found = false;

		return found;
	}

	private void findComboForCol(Matcher m, List<PlanetNestView> tileButtons) {
		for (int i = 0; i < m.groupCount(); i++) {
			int s = m.start(i);
			int e = m.end(i);
			List<PlanetNestView> matchedTiles = new ArrayList<PlanetNestView>(
					tileButtons.subList(s, e));

			int matchingNumber = matchedTiles.get(0).getIntValue();

			// pre check -2 for swap
			int loc = (s - 2);

			if (loc > -1) {
				boolean ignore = false;

				List<PlanetNestView> prev2 = new ArrayList<PlanetNestView>(
						tileButtons.subList(loc, loc + 2));

				if (!ListUtility.nestValues(prev2).contains(" ")) {

					int preSum = ListUtility.sumValue(prev2);
					int pre2Diff = ListUtility.diffValue(prev2.get(0),
							prev2.get(1));

					// The sum is tested first, so a pair whose sum and difference both equal the
					// number is filed as a plus hint.
					if (preSum == matchingNumber || pre2Diff == matchingNumber) {

						if (toSpecialForHint(prev2))
							ignore = true;

						List<Object> tags = ListUtility.valueKeys(prev2,
								"getTagsValue");

						if (tags.contains("4"))
							ignore = true;

						if (toSpecialForHint(prev2))
							ignore = true;

						if (!ignore) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();

							array.addAll(matchedTiles);
							array.addAll(prev2);

							if (preSum == matchingNumber) {
								_movesPlusHints.add(array);
							} else {
								_movesMinusHints.add(array);
							}
						}
					}
				}

			}
			// end pre check -2

			// post check +2 for swap

			if ((e + 2) <= tileButtons.size()) {
				boolean ignore = false;

				List<PlanetNestView> next2 = new ArrayList<PlanetNestView>(
						tileButtons.subList(e, e + 2));

				if (!ListUtility.nestValues(next2).contains(" ")) {

					int nextSum = ListUtility.sumValue(next2);
					int next2Dff = ListUtility.diffValue(next2.get(0),
							next2.get(1));

					if (!ignore && (nextSum == matchingNumber || next2Dff == matchingNumber)) {
				
						// Here the Beer test applies to the matched pair, and only when the sum
						// matches.
						if (nextSum == matchingNumber) {
							if(toSpecialForHint(matchedTiles)){
								ignore = true;	
							}
						}
				
						if (!ignore) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();

							array.addAll(matchedTiles);
							array.addAll(next2);

							if (nextSum == matchingNumber) {
								_movesPlusHints.add(array);
							} else {
								_movesMinusHints.add(array);
							}
						}
					}
				}

			}
			// end post check +2

			// corner surrounding case

			List corners = findColCorner(matchedTiles);

			// Keeps corners whose value equals the matched number. Each needs the tile at the
			// corner's row in the matched column to be movable, and must not be Frozen.
			List<PlanetNestView> matchingCorners = ListUtility.matching(
					corners, String.valueOf(matchingNumber));

			// check if corner can swipe

			int colOfSwap = matchedTiles.get(0).col;

			List removalCase = new ArrayList();

			for (PlanetNestView pView : matchingCorners) {
				int rowOfSwap = pView.row;

				PlanetNestView swapWith = getPlanet(rowOfSwap, colOfSwap);

				if (!canMove(swapWith)) {
					removalCase.add(pView);
				}

				if (pView.specialType(true).equals("Frozen")) {
					removalCase.add(pView);
				}
			}

			matchingCorners.removeAll(removalCase);

			// Only the first remaining corner becomes a swap hint.
			if (matchingCorners.size() > 0) {
				List array = new ArrayList();
				array.addAll(matchedTiles);
				array.add(matchingCorners.get(0));
				_swapsHints.add(array);

			}

			// end corner surrounding case

		}

	}

	private void findMidComboForRow(Matcher m, List<PlanetNestView> tileButtons) {
		for (int i = 0; i < m.groupCount(); i++) {
			int s = m.start(i);
			int e = m.end(i);

			List<PlanetNestView> matchedTiles = new ArrayList<PlanetNestView>(
					tileButtons.subList(s, e));

			int matchingNumber = matchedTiles.get(0).getIntValue();

			// The second tile of the pair is the one whose vertical neighbours are tried, and it
			// must not be Frozen.
			final PlanetNestView tobeSwapped = matchedTiles.get(1);

			// check if frozen after swipe

			if (tobeSwapped != null
					&& tobeSwapped.specialType(true).equals("Frozen"))
				continue;

			// end check if frozen after swipe

			// top side
			{
				Predicate<PlanetNestView> p1 = new Predicate<PlanetNestView>() {

					@Override
					public boolean apply(PlanetNestView input) {
						return (input.col == tobeSwapped.col && input.row == tobeSwapped.row - 1);
					}
				};

				List<PlanetNestView> topSides = Utils.filter(
						allSubNests(viewContainer), p1);

				if (topSides.size() > 0) {
					PlanetNestView topSide = topSides.get(0);

					boolean ignore = false;

					if (topSide != null
							&& !topSide.specialType(true).equals("Frozen")) {

						PlanetNestView[] my2 = { topSide, tobeSwapped };

						if (toSpecialForHintA(my2))
							ignore = true;

						int sum = topSide.getIntValue()
								+ tobeSwapped.getIntValue();

						if (!ignore) {
							if (sum == matchingNumber) {
								// generate a move based on the top move
								List<PlanetNestView> array = new ArrayList<PlanetNestView>();

								array.addAll(matchedTiles);
								array.add(topSide);
								_movesPlusHints.add(array);

							}
						}
					}
				}

			}
			// end top side

			// bottom side move
			{

				Predicate<PlanetNestView> p2 = new Predicate<PlanetNestView>() {

					@Override
					public boolean apply(PlanetNestView input) {
						return (input.col == tobeSwapped.col && input.row == tobeSwapped.row + 1);
					}

				};

				List<PlanetNestView> bottomSides = Utils.filter(
						allSubNests(viewContainer), p2);

				if (bottomSides.size() > 0) {

					PlanetNestView bottomSide = bottomSides.get(0);

					if (bottomSide != null
							&& !bottomSide.specialType(true).equals("Frozen")) {

						boolean ignore = false;

						PlanetNestView[] my2 = { bottomSide, tobeSwapped };

						if (toSpecialForHintA(my2))
							ignore = true;

						// diff is the sum of the two values; a match is filed as a minus hint.
						int diff = tobeSwapped.getIntValue()
								+ bottomSide.getIntValue();

						if (!ignore) {
							if (diff == matchingNumber) {
								// generate a move based on the bottom move

								List<PlanetNestView> array = new ArrayList<PlanetNestView>();

								array.addAll(matchedTiles);
								array.add(bottomSide);
								_movesMinusHints.add(array);

							}
						}

					}
				}
			}

			// end bottom side move

		}
	}

	// corner move find
	private List findColCorner(List<PlanetNestView> array) {
		// A set, so a tile found from both matched tiles is returned once, in no set order.
		HashSet surrondings = new HashSet();

		boolean radialBReak = false;

		if (array.size() > 1) {
			radialBReak = true;
			if (array.get(0).row == array.get(1).row)
				;
		}
		int i = 0;
		for (PlanetNestView tile : (List<PlanetNestView>) sort(array)) {
			final int row = tile.row;

			final int col = tile.col;

			Predicate<PlanetNestView> p1 = null, p2 = null;

			final List rowS = Arrays.asList((row - 1), (row + 1));

			final List colS = Arrays.asList((col - 1), (col + 1));

			// Candidates are diagonal neighbours (row and col both off by one) with myType "1".
			// The first tile in sort order looks only at rows above it, the others only at rows
			// below.
			if (radialBReak) {

				p1 = new Predicate<PlanetNestView>() {

					@Override
					public boolean apply(PlanetNestView nest) {
						return (nest instanceof PlanetNestView

						&& nest.myType.equals("1")

						&& rowS.contains(nest.row)

						&& colS.contains(nest.col)

						);
					}
				};

				if (i == 0) {
					p2 = (new Predicate<PlanetNestView>() {

						@Override
						public boolean apply(PlanetNestView nest) {
							return (nest instanceof PlanetNestView && nest.row < row);
						}
					});

					final PlanetNestView b4Nest = getPlanet(row - 1, col);

					// A tile directly above that is not of type "1" rules out corners for this
					// tile. i still advances, so the next tile takes the below branch.
					if (b4Nest != null && !b4Nest.myType.equals("1")) {
						i++;
						continue;
					}

				} else {
					p2 = (new Predicate<PlanetNestView>() {

						@Override
						public boolean apply(PlanetNestView nest) {
							return (nest instanceof PlanetNestView && nest.row > row);
						}
					});

					final PlanetNestView b4Nest = getPlanet(row + 1, col);

					if (b4Nest != null && !b4Nest.myType.equals("1")) {
						i++;
						continue;
					}
				}
			}

			Predicate cp = null;

			if (p2 != null) {
				cp = Predicates.and(p1, p2);
			} else {
				cp = p1;
			}

			List sur = Utils.filter(allSubViews(viewContainer), cp);

			if (sur.size() > 0) {
				surrondings.addAll(sur);
			}
			i++;

		}
		return new ArrayList(Arrays.asList(surrondings.toArray()));
	}
	// end of corner move find


}
