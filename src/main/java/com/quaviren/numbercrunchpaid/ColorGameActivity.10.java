package com.quaviren.numbercrunchpaid;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.InAPPHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.models.MatrixState;
import com.quaviren.models.MyPowers;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.PlistReader;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ColorGameActivity extends BaseActivity {
	private FrameLayout mainView;
	private ImageButton btnRefresh;
	private CountAnimationTextView lblScore;
	private AutoResizeTextView lblButterflyScore;
	private FrameLayout viewMeter;
	private FrameLayout viewGrid;
	private FrameLayout viewContainer;
	private int  tileWidth;
	private int  tileHeight;
	private int blockWidth;
	private int blockHeight;
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Undo cap per game, counted through undoCounter.
     */
    private int MAXUNDOINGAME=5;
    private int undoCounter = 0;
    private Map<String, String> _levelDictionary;
    public boolean closingStarted = false;
    private boolean refreshStarted = false;
    public boolean viewEnabled;
    private int _totalScore;
	/**
	 * Saved board states, newest on top; doUndo pops from here.
	 */
	private Stack<MatrixState> matrixStates = new Stack<MatrixState>();
	private ArrayList<String[]> typesArray;
	private ArrayList<String[]> displayArray;
	private MatrixState currentState;
	boolean patch9 = false;
	List toPuchaseskuList = new ArrayList();
	public interface CompletionHandler{
		public void execute(Object ...arguments);
	}
	/**
	 * True as soon as any nest holding a planet passes testMove. Empty nests are filtered out
	 * first, so testMove always gets a nest with a planet.
	 */
	private boolean checkMovePossible() {
		ArrayList<View> subviews = allSubViews(viewContainer);
		Predicate isNestWithPlanet = new Predicate() {
			@Override
			public boolean apply(Object subview) {

				if (subview instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) subview;
					if (nest.getPlanet() != null) {
						return true;
					}
				}
				return false;
			}
		};
		ArrayList array = Utils.filter(subviews, isNestWithPlanet);
		for (int i = 0; i < array.size(); i++) {
			PlanetNestView nest = (PlanetNestView) array.get(i);

			if (testMove(nest)) return true;
		}
		return false;
	}

	/**
	 * Same as findADjacentNests but for the four diagonal cells, again only nests of type "1" and
	 * without duplicates.
	 */
	private List findSurroundingPlanets(final List<PlanetNestView> array) {

		HashSet surrondings = new HashSet();

		for (PlanetNestView nest : array) {
			final int cellrow = nest.row;
			final int cellcol = nest.col;

			Predicate isDiagonalNeighbour = new Predicate() {
				@Override
				public boolean apply(Object subview) {

					if (subview instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) subview;
						List cells = Arrays.asList(new Integer[]{cellcol - 1, cellcol + 1});
						List rows = Arrays.asList(new Integer[]{cellrow - 1, cellrow + 1});
						if (rows.contains(nest.row) && cells.contains(nest.col) && "1".equals(nest.myType)) {
							return true;
						}
					}
					return false;
				}
			};

			List surrounds = Utils.filter(allSubViews(viewContainer), isDiagonalNeighbour);

			surrondings.addAll(surrounds);
		}

		return new ArrayList(surrondings);

	}
	/**
	 * Collects the left, right, upper and lower neighbours of every nest in the batch, keeping
	 * only nests of type "1". The HashSet merges neighbours shared by several batch members, so
	 * the result order is not fixed.
	 */
	private ArrayList findADjacentNests(final List<PlanetNestView> batch) {
		HashSet adjacentCells = new HashSet();
		for (PlanetNestView cell : batch) {
			final int cellrow = cell.row;
			final int cellcol = cell.col;

			// check horizontal neighbours
			Predicate isSameRowNeighbour = new Predicate() {
				@Override
				public boolean apply(Object subview) {
					if (subview instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) subview;
						List cells = Arrays.asList(new Integer[] {cellcol - 1, cellcol + 1});
						if (nest.row == cellrow && cells.contains(nest.col) && nest.myType.equals("1")) {
							return true;
						}
					}
					return false;
				}
			};
			ArrayList adj = Utils.filter(allSubViews(viewContainer), isSameRowNeighbour);
			adjacentCells.addAll(adj);

			//check vertical neighbours
			Predicate isSameColNeighbour = new Predicate() {
				@Override
				public boolean apply(Object subview) {
					if (subview instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) subview;
						List cells = Arrays.asList(new Integer[] {cellrow - 1, cellrow + 1});
						if (nest.col == cellcol && cells.contains(nest.row) && nest.myType.equals("1")) {
							return true;
						}
					}
					return false;
				}
			};
			adj = Utils.filter(allSubViews(viewContainer), isSameColNeighbour);
			adjacentCells.addAll(adj);
		}

		return new ArrayList(adjacentCells);
	}
	/**
	 * A move exists when an orthogonal neighbour of type "1" holds a planet and either shares the
	 * row, or shares the column with the upper number larger than the lower or the two summing
	 * below Constants.MAXADDNUMBER. Vertical pairs where either side is Beer are skipped. Other
	 * vertical pairs have their names parsed as integers, so those names must be numeric.
	 */
	private boolean testMove(PlanetNestView nest) {
		boolean result = true;
		Planet nestPlanet = nest.getPlanet();
		List nests = Arrays.asList(new PlanetNestView[]{nest});
		List<PlanetNestView> adjs = findADjacentNests(nests);
		for (PlanetNestView neigbour : adjs) {
			Planet neighbourPlanet = neigbour.getPlanet();
			if (neighbourPlanet != null) {
				if (neigbour.row == nest.row) {
					return result;
				} else {
					if(nestPlanet.specialType(true).equals("Beer")) {
						continue;
					}
					if(neighbourPlanet.specialType(true).equals("Beer")) {
						continue;
					}
					// Here the neighbour is below, so this nest is the upper one. 7 above 3 always
					// counts, while 3 above 5 counts only if 8 is below Constants.MAXADDNUMBER.
					if (neigbour.row > nest.row) {
						if (Integer.parseInt(nestPlanet.getName()) > Integer.parseInt(neighbourPlanet.getName()) || Integer.parseInt(nestPlanet.getName()) + Integer.parseInt(neighbourPlanet.getName()) < Constants.MAXADDNUMBER) {
							return result;
						}
					} else {
						if (Integer.parseInt(neighbourPlanet.getName()) > Integer.parseInt(nestPlanet.getName()) || Integer.parseInt(nestPlanet.getName()) + Integer.parseInt(neighbourPlanet.getName()) < Constants.MAXADDNUMBER) {
							return result;
						}
					}
				}
			}
		}


		return false;
	}
	/**
	 * Returns 2 after calling drop3Planets(1) when the board has no move, otherwise 0.
	 */
	private int checkBeforNextTurn() {
		if (!checkMovePossible()) {
			drop3Planets(1);
			return 2;
		} else {
			return 0;
		}
	}
	/**
	 * Fills only nests that are still empty, so planets already on the board are kept.
	 */
	public void fillFromPreset() {
		Planet p;
		for (int row = 0; row < tileHeight; row++) {
			for (int col = 0; col < tileWidth; col++) {
				PlanetNestView nest = getPlanet(row, col);
				p = null;
				if (nest.getPlanet() == null) {
					// Rows are separated by spaces with one character per cell. Both strings need
					// at least tileHeight rows of at least tileWidth characters, or substring
					// throws.
					String[] pRows = PlistReader.getValue(_levelDictionary, "preset").split(" ");
					String[] specs = PlistReader.getValue(_levelDictionary, "special").split(" ");
					String cellCode = pRows[row].substring(col, col + 1);
					String attribute = specs[row].substring(col, col + 1);
					// A special code of "1" marks an ordinary cell. Any other code goes on the
					// fixed planet, or on the nest itself when the preset cell is "0".
					if (!attribute.equals("1")) {
						if (!cellCode.equals("0")) {
							p = generateFixedPlanet(cellCode);
							p.tagSpecial(attribute);
						} else {
							nest.tagSpecial(attribute);
						}
					} else {
						boolean useFixed = false;
						if (useFixed) {
							if (cellCode.equals("0")) continue;
							p = generateFixedPlanet(cellCode);
						} else {
							if (!cellCode.equals("0")) {
								// "1" asks for a new random tile
								if (!cellCode.equals("1")) {
									p = generateFixedPlanet(cellCode);
								} else {
									p = generateNewTile(-1);
								}
							}
						}
					}
				}
				if (p != null) {
					nest.addPlanet(p);
				}
			}
		}
        displayTime();
	}
	private void readSolution() {
		String soluSting = PlistReader.getValue(_levelDictionary, "solution");
		soluSting.split(" ");
	}
	private PlanetNestView getPlanet(int tag) {
		PlanetNestView n = (PlanetNestView) viewContainer.findViewWithTag(tag);
		return n;
	}
	private PlanetNestView getPlanet(int row, int col) {
		PlanetNestView view = null;
		if (row < 0 || row > tileHeight - 1 || col < 0 || col > tileWidth - 1 ) {
		} else {
			// Tags are 1-based and row-major, the same order layoutViewTiles hands them out in.
			// With tileWidth 6, row 2 col 3 gives tag 6*2+3+1 = 16. Coordinates off the grid
			// return null without any lookup.
			int tag = tileWidth * row + col +1;
			view = getPlanet(tag);
		}
		return view;
	}
	private void setPlanetDisplay() {
		for(int row =0;row<tileHeight;row++) {
			for(int col = 0;col < tileWidth;col++) {
				PlanetNestView planetView = getPlanet(row, col);
				String type = displayAtType(row, col);
				planetView.setDisplay(type);				
			}
		}
        displayTime();
	}
	private String displayAtType(int row,int col) {
		String[] cols = displayArray.get(row);
		return cols[col];
	}
	/**
	 * Must run after layoutViewTiles, since each dark tile copies the size and margins of the nest
	 * at the same cell. The backing container gets tag 99 and the full grid size.
	 */
	private void laydowndarkTiles() {
		FrameLayout newContainer =
				new FrameLayout(this, null, 0);
		int cw = tileWidth*blockWidth;
		int ch = tileHeight*blockHeight;
        FrameLayout.LayoutParams newContainerlp = new FrameLayout.LayoutParams(cw, ch, Gravity.TOP);
		newContainer.setLayoutParams(newContainerlp);
		newContainer.setTag(Integer.valueOf(99));
		viewGrid.addView(newContainer);
		Drawable d = getResources().getDrawable(R.drawable.bt_01);
		for(int row=0;row<tileHeight;row++) {
			for(int col = 0;col<tileWidth;col++) {
				PlanetNestView nest = getPlanet(row, col);
				int frameWidth = nest.getLayoutParams().width;
				int frameHeight = nest.getLayoutParams().height;
				FrameLayout.LayoutParams nestFrame = (FrameLayout.LayoutParams) nest.getLayoutParams();
				ImageView tileImage =
						new ImageView(this, null, 0);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.TOP);
				lp.leftMargin = nestFrame.leftMargin;
				lp.topMargin = nestFrame.topMargin;
				tileImage.setPadding(0, 0, 0, 0);
				tileImage.setLayoutParams(lp);
				tileImage.setImageDrawable(d);
				tileImage.setScaleType(ImageView.ScaleType.FIT_XY);
				newContainer.addView(tileImage);
			}
		}
        displayTime();
	}
	private void keepPanelsHidden() {
	}
	private void generateDisplayMatrix() {
		String display = PlistReader.getValue(_levelDictionary,"display");
		String[] rows = display.trim().split(" ");
		String[] cells;
		int cellCount = 0;
		for(int i=0;i<rows.length;i++) {
			cells = CommonUtility.breakToArray(rows[i]);
			cellCount = cells.length;
			displayArray.add(cells);
		}
		// The grid width comes from the last row's cell count, so every display row must have the
		// same number of cells. Rows are appended to displayArray, which must already exist.
		setMatrix(rows.length, cellCount);
        displayTime();
	}
	private void generateSpecialMatrix() {
		typesArray = new ArrayList<String[]>();
		String specialString = PlistReader.getValue(_levelDictionary,"special");
		String[] rows = specialString.trim().split(" ");
		String[] cells;
		for(int i=0;i<rows.length;i++) {
			cells = CommonUtility.breakToArray(rows[i]);
			typesArray.add(cells);
		}
        displayTime();
	}
	private void setMatrix(int row,int col) {
		tileWidth = col;
		tileHeight = row;		
	}
	/**
	 * Order matters: generateDisplayMatrix sets tileWidth and tileHeight, which layoutViewTiles
	 * divides by and loops over.
	 */
	private void numberMatrixFromDictionary() {
		generateDisplayMatrix();
		generateSpecialMatrix();
		layoutViewTiles();
	}
	/**
	 * Pixels by which a planet is smaller than its block.
	 */
	private int allowance = 4;

    private void layoutViewTiles() {
        int indexTag = 0;
        int marginX = 0;
        int marginY = 0;
        int x = 0;
        int y = 0;
        PlanetNestView viewCopyTile = null;
        // A 1080 pixel screen with tileWidth 6 gives 1080/6 - 10 = 170 per block.
        int width = Constants.SCREENWIDTH / tileWidth - 10;
		if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			width = Constants.SCREENWIDTH / tileWidth - 20;
		}
		if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			width = Constants.SCREENWIDTH / tileWidth - 20;
			int matHeight = tileHeight * width+20;
			int adHeight = Utils.dpToPx(90, this);
			int meterHeight = viewMeter.getMeasuredHeight();
			int refreshHeight = btnRefresh.getMeasuredHeight();
			int totalHeight = matHeight + adHeight + meterHeight + refreshHeight;
			if (totalHeight > Constants.SCREENHEIGHT) {
				patch9 = true;
				// On xlarge screens, if the grid plus 90dp of ad space, the meter and the refresh
				// button are taller than the screen, the block side becomes the leftover height
				// divided by tileHeight.
				int availMatHeight = Constants.SCREENHEIGHT - (adHeight + meterHeight + refreshHeight+20);
				width = availMatHeight / tileHeight;
			}
		}
        blockWidth = width;
        // Blocks are always square.
        blockHeight = blockWidth;

        // Planets are inset by allowance, so a 170 block holds a 166 planet.
        buttonWidth = blockWidth - allowance;
        buttonHeight = buttonWidth;
        int height = width;
        int k;
        for (int i = 0; i < tileHeight; i++) {
            for (int j = 0; j < tileWidth; j++) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.leftMargin = x;
                lp.topMargin = y;
                viewCopyTile = new PlanetNestView(this, null);
                viewCopyTile.setLayoutParams(lp);
                x = x + width + marginX;
                indexTag = indexTag + 1;
                k = indexTag;
                // Tags run from 1 to tileWidth*tileHeight, which getPlanet(row, col) relies on.
                viewCopyTile.setTag(k);
                viewCopyTile.setRowCol(i, j);
                viewContainer.addView(viewCopyTile);
            }
            x = 0;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewCopyTile.getLayoutParams();
            y = y + height + marginY;
        }
        displayTime();

    }
	void startEmissionAt(int[] at) {

	}
	public void trailFrom(float[] fromPoint, float[] toPoint, float[] cp1,
			float[] cp2, long duration, final CompletionHandler completion) {
		// toPoint is appended so the last step lands exactly on the target. The first step waits
		// one duration, so n curve points take about (n+2)*duration before completion runs.
		final List allPoints = CommonUtility.getAllPointsOnCurve(fromPoint, toPoint, cp1, cp2);
		allPoints.add(toPoint);

		int [] intFp = CommonUtility.floatToInt(fromPoint);
		startEmissionAt(intFp);
		final long singleduration = duration;

		mainView.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateMagicToPosition(allPoints, singleduration, completion);
			}
		}, singleduration);
		
	}
	/**
	 * Consumes allPoints one entry per duration and calls completion once the list is empty. The
	 * list is changed in place; completion may be null.
	 */
	public void animateMagicToPosition(final List allPoints,final long duration,final CompletionHandler completion) {
		if(allPoints.size()==0) {
			if(completion!=null)
			completion.execute();
		} else {
			float [] point = (float[]) allPoints.get(0);
			allPoints.remove(point);
			int [] intPoint = CommonUtility.floatToInt(point);
			
			mainView.postDelayed(new Runnable() {
				@Override
				public void run() {
					animateMagicToPosition(allPoints,duration,completion);
				}
			}, duration);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	public void doMenu(View sender) {
		if(!viewEnabled || refreshStarted || closingStarted || _windowPopped) {
			return;
		}
		// Set before loading so a second tap during the load is ignored.
		_windowPopped = true;
		ActivityHelper.loadMenuFragment(this, null);
	}

	/**
	 * Guarded by the same flags as the other buttons. The order is undo cap first, then balance
	 * (which may open the purchase flow), then the saved-state stack.
	 */
	public void doUndo(View sender) {
		if(closingStarted || _windowPopped || refreshStarted || !viewEnabled) {
			return;
		}
		String code = "undos";
		int count;
		if (MyApplication.getInstance().isPaidUser()) {
			count = 1;
		} else {
			MyPowers myPowers = SessionHelper.getMyPowers();
			if (myPowers == null) {
				myPowers = new MyPowers();
			}
			count = myPowers.getPBalance(code);
		}
		// undoCounter only grows for paid users, so the cap of MAXUNDOINGAME applies to them. Free
		// users are limited by their undo balance instead.
		if (undoCounter >= MAXUNDOINGAME) {
			DialogHelper.displayConfirmationWithTitle(getString(R.string.undo_limit), null, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
				@Override
				public void onCancel() {
					viewEnabled = true;
				}

				@Override
				public void onOK() {
					viewEnabled = true;
				}
			});
			return;
		}
		if (count < 1) {
			toPuchaseskuList = new ArrayList();
			goOnPurchase(code);
			return;
		}
		// viewEnabled is to stop multiple input by user
		viewEnabled = false;
		if (matrixStates.isEmpty()) {
			DialogHelper.displayConfirmationWithTitle(getString(R.string.undo_limit), null, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
				@Override
				public void onCancel() {
					viewEnabled = true;
				}

				@Override
				public void onOK() {
					viewEnabled = true;
				}
			});
			return;
		} else {
			// Score and butterfly count are restored from the popped state before the board is
			// rebuilt.
			MatrixState beforeStat = matrixStates.pop();
			final List<Map> beforeMatrix = beforeStat.getMatrix();
			lblScore.setText(String.valueOf(beforeStat.getScore()));
			_totalScore = beforeStat.getScore();
			int oldButterflyNumber = beforeStat.getButterflies();
			lblButterflyScore.setText(String.valueOf(oldButterflyNumber));
			if (AnimalConfig.getInstance().getCurrentANIMAL() == 0) {
				changeButterflyColor(oldButterflyNumber);
			}
			// clean up existing nests
			List<PlanetNestView> existingNests = allSubNests(viewContainer);
			// Every planet is removed first, so nests missing from the saved matrix, or saved
			// without a "planet" entry, end up empty.
			for(PlanetNestView nest : existingNests) {
				if(nest.getPlanet()!=null) {
					Planet p = nest.getPlanet();
					p.removeFromSuperView();
				}
			}
			
			// then create a matrix with this
			PlanetNestView oldNest;
			// Each saved entry finds its nest by "tag" and rebuilds the planet at buttonWidth by
			// buttonHeight, centred.
			for(Map nest : beforeMatrix) {
				if( nest.containsKey("planet")) {
					Object tag = nest.get("tag");
					oldNest = (PlanetNestView) viewContainer.findViewWithTag(tag);
					Map m = (Map)nest.get("planet");
                    FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth,buttonHeight,Gravity.CENTER);
					Planet p = Planet.makePlanet(this,rect, m);

					oldNest.addPlanet(p);
				}
			}

			if (MyApplication.getInstance().isPaidUser()) {
				undoCounter++;
			} else {
				// Free users spend one stored undo.
				DBHelper.usePower("undos", 1);
			}
			currentState = beforeStat;
			mainView.postDelayed(new Runnable() {
				@Override
				public void run() {
					displayPowers();
				}
			}, 1000);
			viewEnabled = true;
		}
	}
	/**
	 * Removes any earlier jar image by its tag, then adds one only when the count is positive, so
	 * zero leaves the jar empty.
	 */
	public void changeButterflyColor(int butterflyNum) {
		ViewGroup jarLayerParent = (ViewGroup) findViewById(R.id.jarFull);
		List<View> oldButterflies = CommonUtility.viewWithTags(CommonUtility.allSubViews(jarLayerParent),"butteflyinJar");
		if(oldButterflies.size() > 0) {
			for(View old : oldButterflies) {
				jarLayerParent.removeView(old);
			}
		}
		if (butterflyNum > 0) {
            FrameLayout.LayoutParams jarLP = (FrameLayout.LayoutParams) jarLayerParent.getLayoutParams();
			String imageName = CommonUtility.getAnimalImage(getButCode());
			// 75% of the jar width: a 200 pixel jar gets a 150 pixel square image.
			int width = (int) (jarLP.width*0.75);
			ImageView butterFly = CommonUtility.createImageLayer(this, imageName, new int[] {width, width}, Gravity.CENTER);
			butterFly.setTag("butteflyinJar");
			// Index 0 places it beneath the jar's other children.
			jarLayerParent.addView(butterFly,0);
		}
	}

	public void doHint(View sender) {
		if (closingStarted || _windowPopped || !viewEnabled || refreshStarted) {
			return;
		}

		toPuchaseskuList = new ArrayList();
		if(MyApplication.getInstance().isPaidUser()) {
			loadChoseFragment(null);
		} else {
			goOnPurchase("cat");
		}
	}

	public void doHint1(View sender) {
		if (closingStarted || _windowPopped || !viewEnabled || refreshStarted) {
			return;
		}
		String code = "hints";
		MyPowers myPowers = SessionHelper.getMyPowers();
		if (myPowers == null) {
			myPowers = new MyPowers();
		}
		int count = myPowers.getPBalance(code);
		if (count < 1) {
			goOnPurchase("hints");
			return;
		}
		// viewEnabled is to stop multiple input by user
		viewEnabled = false;

		showHint();
	}
	/**
	 * _windowPopped blocks a second popup. The error dialogs clear it when dismissed; a started
	 * inventory query leaves it set.
	 */
	public void goOnPurchase(String code) {
		if(_windowPopped)
			return;
		_windowPopped =true;
		if(!MyApplication.getInstance().checkReachability()) {
			DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
				@Override
				public void onCancel() {
					_windowPopped =false;
				}

				@Override
				public void onOK() {
					_windowPopped =false;
				}
			});
		} else {
			_windowPopped =true;
			try {
				List skuList = new ArrayList();
				// "undos" queries only that SKU. Every other code queries the four animal SKUs,
				// and the code itself is not among them.
				if (code.equals("undos")) {
					skuList.add(code);
				} else {
					skuList.add("butterfly");
					skuList.add("cat");
					skuList.add("dog");
					skuList.add("rabbit");
				}
				// SKUs are added to toPuchaseskuList, so callers wanting a fresh list reset it
				// before calling.
				toPuchaseskuList.addAll(skuList);
				InAPPHelper.getInstance().mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
			} catch (Exception e) {
				DialogHelper.displayConfirmationWithTitle(getString(R.string.error), e.getMessage(), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
					@Override
					public void onCancel() {
						_windowPopped =false;
					}

					@Override
					public void onOK() {
						_windowPopped =false;
					}
				});
			}
		}
	}

	void loadPurchaseFragment(Bundle bundle) {
		try {
			Fragment nextFrag = new PurchaseFragment();
			ActivityHelper.loadMyFragment(this, bundle, nextFrag, ActivityConstants.PopupWindowPurchase);
		} catch (Exception e) {

		}
	}
	void loadChoseFragment(Bundle bundle) {
		try {
			Fragment nextFrag = new ChooseCharacterFragment();
			ActivityHelper.loadMyFragment(this, bundle, nextFrag, ActivityConstants.PopupWindowChose);
		} catch (Exception e) {

		}
	}
	/**
	 * Dismissing the dialog re-enables other popups.
	 */
	void displayDialog(String message) {
		DialogHelper.displayConfirmationWithTitle(getString(R.string.error), message, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
			@Override
			public void onCancel() {
				_windowPopped =false;
			}

			@Override
			public void onOK() {
				_windowPopped = false;
			}
		});

	}
}
