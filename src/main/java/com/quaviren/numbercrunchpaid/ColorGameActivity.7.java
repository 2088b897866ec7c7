package com.quaviren.numbercrunchpaid;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.google.common.base.Predicate;
import com.qwerjk.better_text.MagicTextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.managers.FontManager;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.utility.AnimationHelper;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ColorGameActivity extends BaseActivity {

	private HashMap _chipsMoved;
	
	private boolean cancelledPressed=false;
	private boolean _initializing;
	private boolean _touchbeganStarted;
	private boolean _isNumberSwapping=false;
	private boolean _gameCompleted;
	private boolean _stillAnimating=false;
	private boolean _revealInProcess;
	private boolean _noRedistribute;
	private FrameLayout mainView, viewContainer;
	private int _dropCount=3;
	private ArrayList<String> bonusPriority = new ArrayList<String>(Arrays.asList("6","8","7"));
	private int _animationInAction = 0;
	private int _moveDropped = 0;

	private int blockHeight,buttonHeight,buttonWidth;
	
	private AutoResizeTextView lblButterflyScore;
	private int tileWidth, tileHeight;
	
	

	public interface CompletionHandler {
		
	    void execute(Object... params);
	}

	// Returns the pattern to act on from dict's values, or null when dict is empty. Patterns are
	// ordered by whether their "chips" hold the first or any of the user's moved chips, then by
	// whether they carry a non-empty "bonus".
	private HashMap findPriorityPattern(HashMap dict) {
		
		List allFoundPatterns = new ArrayList(dict.values());
		List sortedAray = new ArrayList(allFoundPatterns);
		
		HashMap firstsortedItem;
		// Any exception below skips the second-chip search and falls back to the first entry of
		// sortedAray.
		try {
			
			
			final List usersChips = (List) _chipsMoved.get("users");
			
			Predicate intersectPD = new Predicate() {

				@Override
				public boolean apply(Object o) {

					if (o instanceof PlanetNestView) {

						PlanetNestView nest = (PlanetNestView) o;

						if (usersChips.contains(nest)) {

							return true;

						}

					}

					return false;

				}
			};
			
			Predicate intersectPredicate2 = new Predicate() {

				@Override
				public boolean apply(Object o) {

					if (o instanceof PlanetNestView) {

						PlanetNestView nest = (PlanetNestView) o;
						PlanetNestView u = (PlanetNestView) usersChips.get(0);
						

						if (u.equals(nest)) {

							return true;

						}

					}

					return false;

				}
			};

			// sort the array
			
			Collections.sort(sortedAray, new Comparator<HashMap>() {
				// Collections.sort orders ascending, so a pattern for which this returns 1 is
				// placed after the other one.
				@Override
				public int compare(HashMap lhs, HashMap rhs) {
					
					List array1 = new ArrayList(Arrays.asList(lhs.get("chips")));
		            HashMap bonus1 = (HashMap)lhs.get("bonus");
		            List array2 = new ArrayList(Arrays.asList(rhs.get("chips")));
		            HashMap bonus2 = (HashMap)rhs.get("bonus");
		            
		            
		            List intersect1 = Utils.filter(array1,intersectPD);
					List intersect2 = Utils.filter(array2,intersectPD);
					
					List uintersect1 = null;
					List uintersect2 = null; 
					
					if (usersChips!=null && usersChips.size()>0) {
					  uintersect1 = Utils.filter(array1,intersectPredicate2);
					  uintersect2 = Utils.filter(array2,intersectPredicate2);
					}
					
					
					if (uintersect1 != null && uintersect1.size()>0) {
						
						return 1;
					}
					
					else if (uintersect2 != null && uintersect2.size()>0) {
						return -1;
					}
					
					else if (intersect1.size()>0) {
						return 1;
					}
					else if (intersect2.size()>0) {
						return -1;
					}
					else if (bonus1 !=null && bonus1.values().size() > 0) {
						
						return 1;
					}
					
					else if (bonus2 !=null && bonus2.values().size() > 0) {
						
						return -1;
					}
					
					else if (bonus1 != null || bonus2 != null) {
						if (bonus1.values().size()> 0 && bonus2.values().size() >0) {
							Object bt1 = bonus1.get("tag");
						    Object bt2 = bonus2.get("tag");
						    // indexOf gives -1 for a tag not in bonusPriority ("6", "8", "7"), so
						    // an unknown tag ranks before all listed ones.
						    int i1 = bonusPriority.indexOf(bt1);
						    int i2 = bonusPriority.indexOf(bt2);
						    if (i1 <= i2) {
						    	return -1;
						    }
						    else {
						    	return 1;
						    }
						}
						
					}
		            
		            return 0;
				}
			});

			
		
  // With two or more moved chips, the first sorted pattern holding the second chip wins over the
  // plain first entry.
  if (usersChips!= null && usersChips.size() > 1) {

			Predicate pWithChipTouched = new Predicate() {
				@Override
				public boolean apply(Object o) {
					
					
					if (o instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) o;
						PlanetNestView u = (PlanetNestView) usersChips.get(1);

						if (u.equals(nest)) {
							return true;
						}
					}
					return false;
				}
			};

			for (int i= 0; i < sortedAray.size(); i++) {
				HashMap sel = (HashMap)sortedAray.get(i);
				List selArray = new ArrayList(Arrays.asList(sel.get("chips")));
				List foundArray = Utils.filter(selArray,pWithChipTouched);
				if (foundArray.size() > 0) {
					return sel;
				}
			}
		}
			
		} catch (Exception e) {
			
		}

		firstsortedItem = null;
		if (sortedAray.size() > 0) {
			firstsortedItem = (HashMap)sortedAray.get(0);
		}
		return firstsortedItem;

	}

	private void incrementAnimationInAction() {
		
		int oldC = _animationInAction;
		
		int newC = ++_animationInAction;
		
		if (newC == oldC - 1 && newC > -1) {
			_stillAnimating = false;
			dispatchAfterDelay(.1, new Runnable() {
				
				@Override
				public void run() {
					findEmptyNests();
					
				}
			});
		}
	}
	
	// Fires only when the counter drops by exactly one and stays at zero or above. It then clears
	// _stillAnimating and schedules a new findEmptyNests scan.
	private void decrementAnimationInAction() {
		int oldC = _animationInAction;
		
		int newC = --_animationInAction;
		
		if (newC == oldC - 1 && newC > -1) {
			_stillAnimating = false;
			dispatchAfterDelay(.1, new Runnable() {
				
				@Override
				public void run() {
					findEmptyNests();
					
				}
			});
		}
	}
	
	// The rescan runs only for a one-step drop, e.g. 3 to 2 or 1 to 0, but not 3 to 1, and not
	// when the value is unchanged.
	private void setMyAnimationInAction(int newValue) {
		boolean valueChanged = false;
		
		int oldC = _animationInAction;
		int newC = newValue;
		
		if (_animationInAction != newValue) {
			valueChanged = true;
		}
		
		_animationInAction = newValue;
		
		if (valueChanged) {
			if (newC == oldC - 1 && newC > -1) {
				_stillAnimating = false;
				dispatchAfterDelay(.1, new Runnable() {
					
					@Override
					public void run() {
						findEmptyNests();
						
					}
				});
			}
		}
	}
	
	// Maps a column index, as a string, to its count of empty nests. Columns with none are left
	// out, e.g. {"0": 2, "4": 1}.
	private HashMap findEmptyColumn() {

		HashMap emptyColumns = new HashMap();

		Predicate predicateEmpty;
		for (Integer i = 0; i < tileWidth; i++) {

			final int mycol = i;

			predicateEmpty = new Predicate<View>() {
				@Override
				public boolean apply(View view) {
					PlanetNestView nest = (PlanetNestView) view;
					if (nest instanceof PlanetNestView) {
						if (nest.col == mycol && nest.getPlanet() == null) {
							return true;
						}
					}
					return false;
				}
			};

			List array = Utils.filter(allSubViews(viewContainer),predicateEmpty);
			if (array.size() > 0) {
				emptyColumns.put(i.toString(), array.size());
			}
		}
		return emptyColumns;

	}

	private boolean isDropPossible() {
		HashMap emptyColumns = findEmptyColumn();
		
		int totalEmptyCells = 0;
		for (Object row : emptyColumns.values()) {
			totalEmptyCells = totalEmptyCells + (Integer) row;
		}

		// The threshold is fixed at 3, whatever count drop3Planets is asked for.
		if (totalEmptyCells < 3) {
			return false;
		}
		return true;
	}

	private void drop3Planets(int count) {

		List randomColumns = new ArrayList();
		HashMap emptyColumns = new HashMap(findEmptyColumn());
		if (!isDropPossible()) {
			_gameCompleted = true;
			gameFinished(false);

		} else {
			// A positive count overrides _dropCount.
			int howmany = _dropCount;
			if (count > 0) {
				howmany = count;
			}

			// A column may be picked more than once, but never more times than it has empty nests.
			// Its remaining count is reduced per pick, e.g. {"2": 1, "5": 2}: picking "2" removes
			// it, so only "5" stays.
			while (randomColumns.size() < howmany) {

				List columns = new ArrayList(emptyColumns.keySet());
				int i = randomIndex(columns.size());
				String index = (String) columns.get(i);

				
				randomColumns.add(index);
				
				int intValue = (Integer) emptyColumns.get(index);
				emptyColumns.put(index, intValue - 1);
				if (intValue - 1 < 1) {
					emptyColumns.remove(index);
				}
			}

			dropOneChip(randomColumns);
			
			if (_gameCompleted) {
				nextUserTurn(true);
			}
		}
	}

	// Drops run one after another. Each chip's slide completion waits .1 before taking the next
	// column. The empty list ends the chain, resets _moveDropped and re-checks matches.
	private void dropOneChip(List randomColumns) {
		if (randomColumns.size() == 0) {
			_moveDropped = 0;
			handleMatches(false);
			return;
		}

		final String colNum = (String) randomColumns.get(randomColumns.size() - 1);
		// Removes the first equal string. Duplicates share the value, so which one is removed does
		// not matter.
		randomColumns.remove(colNum);

		final int col = Integer.parseInt(colNum);

		Predicate topEmptyRow = new Predicate() {
			@Override
			public boolean apply(Object o) {
				if (o instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) o;
					if (nest.col == col && nest.getPlanet() == null) {
						// will do only if it is the bottom row or the nest below it is not empty

						if (nest.row == tileHeight - 1) {
							return true;
						} else {
							PlanetNestView neecheKaNest = getPlanet(nest.row + 1, nest.col);
							if (neecheKaNest.getPlanet() != null) {
								return true;
							}
						}
					}
				}
				return false;
			}
		};

		List unsortedfallingTiles = Utils.filter(allSubViews(viewContainer),topEmptyRow);
		// Copied after removal so the next step sees only the columns still to drop.
		List mycolums = new ArrayList(randomColumns);

		if (unsortedfallingTiles.size() > 0) {
			PlanetNestView toNest = (PlanetNestView) unsortedfallingTiles.get(unsortedfallingTiles.size() - 1);
			slideToFill(toNest, null, false, new CompletionHandler() {

				@Override
				public void execute(Object... parms) {
					dispatchAfterDelay(.1f, new Runnable() {

						@Override
						public void run() {
							dropOneChip(mycolums);

						}
					});

				}
			});
		}
	}

	// True only when no nest on the board holds a "Beer" special.
	private boolean timeForButterFly() {
		Predicate predicatebeer = new Predicate() {
			@Override
			public boolean apply(Object o) {

				if (o instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) o;

					if (nest.specialType(true).equals("Beer")) {
						return true;
					}

				}
				return false;
			}
		};

		List butterFlies = Utils.filter(allSubViews(viewContainer),predicatebeer);

		if (butterFlies.size() < 1) {
			return true;
		}

		return false;

	}

	// Scans from the bottom row up. It starts at most one diagonal slide, taking from upper-left
	// first and then upper-right, and returns true. The slide's completion rescans empty nests.
	// Returns false only if no slide was started.
	private boolean redistributeChips() {
		boolean z = false;
		
		// go to bottom most row
		for (int row = tileHeight - 1; row >= 0; row--) {
			final int myrow = row;
			Predicate leftCol = new Predicate() {
				@Override
				public boolean apply(Object o) {
					if (o instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) o;
						if (nest.row == myrow && nest.getPlanet() == null) {

							// will do only if the upper left or upper right nest
							// is missing or not empty
							PlanetNestView leftKaNest = getPlanet(nest.row - 1, nest.col - 1);
							if (leftKaNest == null || (leftKaNest != null && leftKaNest.getPlanet() != null)) {
								
								return true;
							} else {
								PlanetNestView rightKaNest = getPlanet(nest.row - 1, nest.col + 1);
								if (rightKaNest == null || (rightKaNest != null && rightKaNest.getPlanet() != null)) {

									return true;
								}
							}

						}
					}

					return false;
				}
			};

			List candidateToSlide = Utils.filter(allSubViews(viewContainer),leftCol);
			if (candidateToSlide.size() > 0) {

				Integer nestCount = candidateToSlide.size();
				for (int nestCounter = 0; nestCounter < nestCount; nestCounter++) {
					PlanetNestView nest = (PlanetNestView) candidateToSlide.get(nestCounter);

					PlanetNestView fromNest = getPlanet(nest.row - 1, nest.col - 1);
					if (fromNest == null || fromNest.getPlanet() == null) {
						fromNest = getPlanet(nest.row - 1, nest.col + 1);
						if (fromNest == null || fromNest.getPlanet() == null) {
							fromNest = null;
						}
					}

					
					if (fromNest != null) {
						slideToFill(nest, fromNest, false, new CompletionHandler() {

							@Override
							public void execute(Object... parms) {
								dispatchAfterDelay(.01, new Runnable() {

									@Override
									public void run() {
										findEmptyNests();
									}
								});

							}
						});
						
                 		
						return true;

					}

				}

			}

			
		}
		return z;
	}

	// Walks rows from the top and takes the first topmost, non-"Beer" chip it finds. A hit in row
	// 0 keeps the scan going, so row 0 is returned only when no lower row has one. Returns null
	// when nothing qualifies.
	private PlanetNestView butterFlyDropStack() {

		PlanetNestView topChip = null;
		for (int row= 0; row < tileHeight; row++) {
			final int myrow = row;
			Predicate topRow = new Predicate() {
				@Override
				public boolean apply(Object o) {

					if (o instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) o;
						if (nest.row == myrow && nest.getPlanet() != null) {

							// will do only if topmost

							if (nest.row > 0) {

								PlanetNestView upparKaNest = getPlanet(nest.row - 1, nest.col);
								if (upparKaNest != null && upparKaNest.getPlanet() != null) {
									return false;
								}
							}

							// skip if it is a beer
							
							if (nest.specialType(true).equals("Beer")) {

								return false;
							} else {

								return true;
							}
							
						}
					}
					return false;
				}
			};

			List topRowChips = Utils.filter(allSubViews(viewContainer),topRow);
			if (topRowChips.size() > 0) {

				topChip = (PlanetNestView) topRowChips.get(0);   
				if (topChip.row == 0) {
					
				}
				else {
					break;
				}
				
			}

		}
		return topChip;
	}

	private void dropNewButterFLy() {

		final PlanetNestView highestNest = butterFlyDropStack();
		
		// Row 0 or no chip means there is no room above, so the turn passes to the user.
		if (highestNest == null || highestNest.row == 0) {

			_touchbeganStarted = false;
			_isNumberSwapping = false;
			nextUserTurn(true);
			return;
		}

		final PlanetNestView toNest = getPlanet(highestNest.row - 1, highestNest.col);
		
		if (toNest == null) {

			_touchbeganStarted = false;

			_isNumberSwapping = false;
			nextUserTurn(true);
			return;
		}

		MyApplication.getInstance().getSoundManager().playSound(R.raw.new_butterfly);
		// Keeps dropping butterflies one by one until a "Beer" chip is on the board.
		slideToFill(toNest, null, true, new CompletionHandler() {

			@Override
			public void execute(Object... parms) {

				_touchbeganStarted = false;
				if (timeForButterFly()) {
					dropNewButterFLy();
				} else {
					nextUserTurn(true);
				}

				_isNumberSwapping = false;

			}
		});
	}

	private void slideToFill(final PlanetNestView toNest, PlanetNestView fromNest, boolean butter, final CompletionHandler completion) {

		String result = lblButterflyScore.getText().toString();
		// Throws NumberFormatException before any view is touched if the score label is not an
		// integer.
		Integer.parseInt(result);

		final Planet btn1;
		
		int[] newPosition = new int[2];

		if (fromNest == null) {

			if (!butter) {
				btn1 = generateNewTile(toNest.col);
			} else {
				
				btn1 = generateDummyPlanet();

				int numButterfly = Integer.parseInt(lblButterflyScore.getText().toString());
				// Below the milestone a plain "M" special is dropped; from the milestone on, a
				// butterfly.
				if (numButterfly < Constants.butterflymilestone) {
					btn1.tagSpecial("M");
				} else {
					btn1.tagButterfly(2);
				}
			}

			newPosition[0] = ((FrameLayout.LayoutParams) toNest.getLayoutParams()).leftMargin;

			// A new tile starts half a block above the container, above the target nest's column.
			newPosition[1] = -blockHeight / 2;

		} else {
			btn1 = (Planet) fromNest.getPlanet();

			newPosition = CommonUtility.relativeLocation(fromNest, viewContainer);

			btn1.removeFromSuperView();
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btn1.getLayoutParams();

		lp.topMargin = newPosition[1];
		lp.leftMargin = newPosition[0];
		// -1 is FrameLayout's unspecified gravity, so the margins alone place the planet.
		lp.gravity = -1;

		btn1.setLayoutParams(lp);

		// distance from the start position to the target nest
		int[] afterPosition = CommonUtility.relativeLocation(toNest, viewContainer);
		// For example, a start of (10, -40) and a target of (10, 200) give deltaX 0 and deltaY
		// 240.
		int deltaX = afterPosition[0] - newPosition[0];
		int deltaY = afterPosition[1] - newPosition[1];

		// construct the dummy layer
		View plLayer = null;

		if (btn1.getName().length() > 0) {
			plLayer = CommonUtility.createTextView(this, btn1, btn1.getName());
		} else {

			String imageName = CommonUtility.getAnimalImage(getButCode());
			int iconId = CommonUtility.getResourceId(this, imageName, "drawable");
			plLayer = CommonUtility.createImageView(this, btn1, iconId);
		}

		btn1.setAlpha(0.0f);
		viewContainer.addView(plLayer);

		final View dummyLayer = plLayer;
		final Planet newbtn1 = btn1;

		// do the animation of the dummy
		animateFall3(deltaX, deltaY, dummyLayer, new CompletionHandler() {

			@Override
			public void execute(Object... parms) {

				FrameLayout.LayoutParams nlp;
				nlp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);

				newbtn1.setLayoutParams(nlp);
				toNest.addPlanet(newbtn1);
				newbtn1.setAlpha(1.0f);

				viewContainer.removeView(dummyLayer);

				MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);

				if (completion != null) {

					completion.execute();
				}
			}
		});
	}

	private void showAnimatedMessage(String message, int pColor, final CompletionHandler completion) {

		int height = 200;
		if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			height = height * 2;
		}

		final MagicTextView view = new MagicTextView(this);
		FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, height);
		// Centers the banner vertically, e.g. a measured height of 1000 and height 200 give
		// topMargin 400.
		viewLp.topMargin = mainView.getMeasuredHeight() / 2 - height / 2;
		viewLp.leftMargin = 0;

		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setLayoutParams(viewLp);

		view.setText(message);
		view.addInnerShadow(0, -1, 0, Color.WHITE);
		view.addOuterShadow(0, -1, 0, Color.WHITE);
		view.setStroke(2, Color.WHITE);

		int textSize = 36;
		if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			textSize = textSize * 2;

		}

		double hr = MyApplication.getInstance().HEIGHT_RATIO();
		// 36 (72 on xlarge) is scaled by the height ratio, e.g. a ratio of 1.5 gives 54.
		textSize = (int) (textSize * hr);

		mainView.addView(view);

		view.setTextSize(textSize);
		view.setTextColor(pColor);

		view.setTypeface(FontManager.getDimboFont());

		// This constructor pivots at the view's top-left corner, so the text grows from there.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.05f, 1.0f, 0.05f, 1.0f);
		scaleAnimation.setDuration(700);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The hardware layer is kept only for the duration of the scale.
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setLayerType(View.LAYER_TYPE_NONE, null);
				AnimationHelper.fadeSlowly(view);

				// Runs when the scale ends, while the fade may still be going.
				if (completion != null) {
					completion.execute();
				}

			}
		});

		view.setAnimation(scaleAnimation);
		scaleAnimation.start();

	}

	// Returns early when nothing unlocks, when the animal is already purchased, or when it is
	// already the current animal. _animationInAction is set directly, which skips the rescan logic
	// in setMyAnimationInAction.
	private void awardBonusUnlock(int bonus) {
		
		final String animalCode = AnimalConfig.getInstance().unLock(bonus);

		if (animalCode == null) {
			return;
		}

		boolean unlocked = AnimalConfig.getInstance().getPurchaseANIMAL(animalCode);

		if (unlocked) {
			return;
		}

		_animationInAction = 1;
		int textColor = Color.argb(255, 233, 191, 79);
		int animal = R.string.butterfly;
		int unlockAnimal = -1;
		// Codes map to animal indices 0, 1 and 3. Any other code keeps -1 and the butterfly label.
		switch (animalCode) {

		case ("butterfly"):
			animal = R.string.butterfly;
			unlockAnimal = 0;

			break;

		case ("dog"):
			animal = R.string.dog;
			unlockAnimal = 1;
			break;

		case ("rabbit"):
			animal = R.string.rabbit;
			unlockAnimal = 3;
			break;

		}

		final int chosenAnimal = unlockAnimal;

		if (AnimalConfig.getInstance().getCurrentANIMAL() == unlockAnimal) {
			_animationInAction = 0;
			return;
		}

		String message = String.format(getString(R.string.unlocked), getString(animal));
		MyApplication.getInstance().getSoundManager().playSound(R.raw.bonus_swap);
		showAnimatedMessage(message, textColor, null);

		AnimalConfig.getInstance().setPurchaseANIMAL(animalCode);
		AnimalConfig.getInstance().setCurrentANIMAL(chosenAnimal);

		setMagicianHat();

		_animationInAction = 0;

	}

	

	// Handles the first case that applies, in this order: matches, flower moves, pending drops, a
	// diagonal slide, a butterfly drop, then the end of the turn. With test set, it only reports
	// and starts no drop, butterfly or turn. It returns true only for matches or flower moves.
	private boolean handleMatches(boolean test) {
		boolean z = false;
		try {
			if (cancelledPressed) {

				return z;
			}

			HashMap alignedTiles = allMatches();
			if (alignedTiles.values().size() > 0) {
				killTriplets(alignedTiles);
				z = true;

			}

			else if (isThereFlowerMove().size() > 0) {
				checkFlowerDown();
				z = true;
			}

			else if (_moveDropped > 0) {

				if (!test) {
					drop3Planets(0);
				}

			} else if (!_noRedistribute && redistributeChips()) {

			} else {

				// now check butterfly
				if (timeForButterFly()) {
					if (!test) {
						dropNewButterFLy();
					}
				} else if (!_revealInProcess) {

					if (test) {
						return z;
					}

					if (_initializing) {
						afterInitialSlide();
					} else

					{
						_touchbeganStarted = false;
						nextUserTurn(true);

						_isNumberSwapping = false;

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return z;
	}

	// Returns every nest in the column, in the container's child order.
	public List allNestMatchingCol(final int col) {
		ArrayList<View> subviews = allSubViews(viewContainer);

		Predicate sameCol = new Predicate() {

			@Override
			public boolean apply(Object o) {
				if (o instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) o;
					if (nest.col == col) {
						return true;
					}
				}
				return false;

            }

        };

        @SuppressWarnings("unchecked")
		ArrayList<PlanetNestView> matchedNestTiles = Utils.filter(subviews,sameCol);
		
		return matchedNestTiles;

	}

	
}
