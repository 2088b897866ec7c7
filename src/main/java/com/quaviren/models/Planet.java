/*
 * Shows one numbered board tile as a Button whose background drawable is chosen from its number,
 * with "Z" standing for a special tile that gets no number image. Tiles are built directly or
 * rebuilt from the map that getMap produces (via makePlanet), and special tags are applied through
 * tagSpecial, tagSingle and setAnimal, which swap the background for a butterfly image or an
 * animal animation. The label text is shrunk to fit during layout. The chosen size is stored in
 * the shared static PlayConstants.PLANET_ADJUSTED_SIZE, which later constructors and relabels
 * start from. Several methods cast the parent to PlanetNestView and defer to it for the tile's
 * special type.
 */
package com.quaviren.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.PlayConstants;
import com.quaviren.managers.FontManager;
import com.quaviren.numbercrunchpaid.R;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Planet extends Button {

	/**
	 * Appended to the label when resizeText truncates text that cannot fit even at the minimum
	 * size.
	 */
	private static final String mEllipsis = "...";
	String name;
	String origname;
	String origtype;
	public String myType;
	String specialValue;
	String tagForNest;
	Color color;
	ArrayList<String> specialTags;
	ArrayList<String> planetImages;
	ArrayList<String> planetGlowImages;
	int _butterflyType = 0;
	private float mTextSize;
	/**
	 * Zero means no upper cap; resizeText then starts from mTextSize alone.
	 */
	private float mMaxTextSize = 0;
	/**
	 * Lowest size in pixels that the shrink loop in resizeText will go down to.
	 */
	private float mMinTextSize = 14;
	private float mSpacingMult = 1.0f;
	private float mSpacingAdd = 0.0f;
	private boolean mAddEllipsis = false;
	/**
	 * Makes onLayout run resizeText even when the bounds did not change; resizeText clears it when
	 * it finishes.
	 */
	private boolean mNeedsResize = false;
	int intName;

	ArrayList<String> planets = new ArrayList<String>(
			Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"));

	/**
	 * myName must be "Z" or parse as an integer, or Integer.parseInt throws. The caller's frame
	 * object is changed in place to centre gravity before it is applied.
	 */
	public Planet(Context context, AttributeSet attrs, android.widget.FrameLayout.LayoutParams frame,
			String myName, Integer number) {
		super(context, attrs);

		planetImages = new ArrayList<String>(Arrays.asList("planet_01",
				"planet_02", "planet_03", "planet_04", "planet_05",
				"planet_06", "planet_07", "planet_08", "planet_09",
				"planet_00"));

		planetGlowImages = new ArrayList<String>(Arrays.asList("pglow_01",
				"pglow_02", "pglow_03", "pglow_04", "pglow_05",
				"pglow_06", "pglow_07", "pglow_08"));
		frame.gravity = Gravity.CENTER;
		setLayoutParams(frame);
		name = myName;
		if (!myName.equals("Z")) {
			intName = Integer.parseInt(name.trim());
			// For example, intName 3 gives "planet_03", while 12 gives "planet_012", because the
			// zero is literal text.
			String imageName = String.format(Locale.US,
					"planet_0%d", intName);
			int iconId = CommonUtility.getResourceId(context, imageName, "drawable");
			this.setBackgroundResource(iconId);
		}
		// "Z" leaves intName at 0 and keeps the default background, marking a tile whose look
		// comes from its tags.
		if (!myName.equals("Z") && (name.trim().length() > 0))
			intName = Integer.parseInt(name.trim());
		else
			intName = 0;

		this.origname = name;
		myType = "1";
		origtype = myType;
		String title = name;
		setText(title);
		// A size left by an earlier resizeText takes priority, so new tiles start at the size
		// other tiles were shrunk to.
		if(PlayConstants.PLANET_ADJUSTED_SIZE != 0){
			mTextSize = PlayConstants.PLANET_ADJUSTED_SIZE;
		} else {
			mTextSize = PlayConstants.PLANET_TEXTSIZE;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);

		this.setGravity(Gravity.CENTER);

		this.setPadding(0, 0, 0, 0);

		this.setTextColor(Color.WHITE);
		specialValue = "0";	
		setDisplay(myType);
		specialTags = new ArrayList<String>();
		this.setVisibility(View.VISIBLE);
		this.setClickable(false);
		this.setTypeface(FontManager.getDimboFont());

	}

	/**
	 * Unlike the other constructor, this one sets no layout params, text size or gravity, and it
	 * uses FontManager.getFont instead of the Dimbo font.
	 */
	public Planet(Context context, AttributeSet attrs, Integer number) {
		super(context, attrs);
		planetImages = new ArrayList<String>(Arrays.asList("planet_01",
				"planet_02", "planet_03", "planet_04", "planet_05",
				"planet_06", "planet_07", "planet_08", "planet_09",
				"planet_00"));

		planetGlowImages = new ArrayList<String>(Arrays.asList("pglow_01",
				"pglow_02", "pglow_03", "pglow_04", "pglow_05",
				"pglow_06", "pglow_07", "pglow_08"));
		name = number.toString();
		origname = number.toString();
		myType = "1";
		origtype = myType;
		if (!name.equals("Z") && (name.trim().length() > 0))
			intName = Integer.parseInt(name.trim());
		else
			intName = 0;

		if (!name.equals("Z") && (name.trim().length() > 0)) {
			String imageName = String.format(Locale.US,
					"planet_0%d", intName);
			int iconId = CommonUtility.getResourceId(context, imageName, "drawable");
			this.setBackgroundResource(iconId);
		}
		String title = number.toString();
		setText(title);
		specialValue = "0";
		specialTags = new ArrayList<String>();
		this.setVisibility(View.VISIBLE);
		this.setClickable(false);
		this.setTypeface(FontManager.getFont());
	}

	/**
	 * The specialTags entry is the tile's own list rather than a copy, and butterflyType is stored
	 * as an Integer; makePlanet reads these keys back.
	 */
	public Map getMap() {

		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("origtype", origtype);
		m.put("origname", origname);
		m.put("myType", myType);
		m.put("specialValue", specialValue);
		m.put("tagForNest", tagForNest);
		m.put("specialTags", specialTags);
		m.put("butterflyType", _butterflyType);
		return m;
	}
	
	public void resetLayoutParms(int buttonWidth, int buttonHeight){
		FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
		setLayoutParams(rect);
	}

	/**
	 * The map must hold a non-null specialTags list. With no tags, a plain tile is built from
	 * "name". Otherwise the tile is built as "Z", and only the first tag and the butterfly type
	 * are applied.
	 */
	public static Planet makePlanet(Context context, android.widget.FrameLayout.LayoutParams rect,
			Map m) {
		String name = (String) m.get("name");
		// Going through String.valueOf and Double accepts Integer 2, Double 2.0 or the string
		// "2.0", and each yields 2; any fractional part is truncated.
		int butterflyType = (int) Double.parseDouble(String.valueOf(m.get("butterflyType")));
		ArrayList<String> tags = (ArrayList<String>) m.get("specialTags");
		Planet p;
		if (tags.size() == 0) {
			p = new Planet(context, null, rect, name, 1);

			p.setDisplay("1");
			
		} else {
			p = new Planet(context, null, rect, "Z", 1); // special planet
			String code = tags.get(0);
			p.setDisplay("1");
			p._butterflyType = butterflyType;
			p.tagSpecial(code);
			
		}
	

		return p;

	}

	public void setNewNumber(String newValue) {
		revealNewNumber(newValue, "");
	}

	/**
	 * Returns {leftMargin, topMargin}, so the layout params must be FrameLayout.LayoutParams or
	 * the cast throws.
	 */
	public int[] getTopCorner() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this
				.getLayoutParams();
		return new int[] { lp.leftMargin, lp.topMargin };
	}

	/**
	 * Maps name to a planetImages index. For example, "3" gives 2, and "12" gives 11, which is
	 * clamped to 9, the last entry. A non-numeric name throws.
	 */
	private int getImageIndex() {
		int index;
		index = Integer.parseInt(name);
		index = index - 1;
		if (index > 8)
			index = 9;
		return index;
	}

	public String getName() {
		return name.trim();
	}

	public int getIntName() {
		return intName;
	}

	/**
	 * Tags are tested in a fixed order, and the first match wins, after a "?" name. With no match
	 * and checkDeep set, the parent nest is asked with checkDeep false, so the two never call each
	 * other back and forth.
	 */
	public String specialType(boolean checkDeep) {
		String s;
		if (name.equals("?"))
			s = "?";
		else if (specialTags.contains("M") || specialTags.contains("R"))
			s = "Beer";
		else if (specialTags.contains("6"))
			s = "Rubyring";
		else if (specialTags.contains("7"))
			s = "Diamondring";
		else if (specialTags.contains("8"))
			s = "Firering";
		else if (specialTags.contains("("))
			s = "Key";
		else if (specialTags.contains(")"))
			s = "Jail";
		else if (specialTags.contains(">"))
			s = "Tony";
		else if (specialTags.contains("U"))
			s = "Umbrella";
		else {
			s = "";
			if ((specialTags != null || specialTags.size() < 1) && checkDeep) {
				PlanetNestView nest = (PlanetNestView) this.getParent();
				if (nest != null)
					return nest.specialType(false);
			}
		}
		return s;
	}

	/**
	 * The existing params are changed and then set again, so the view requests a new layout at the
	 * new margins.
	 */
	public void setTopCorner(int[] lefttop) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this
				.getLayoutParams();
		lp.leftMargin = lefttop[0];
		lp.topMargin = lefttop[1];
		this.setLayoutParams(lp);
	}

	/**
	 * The parent must be a PlanetNestView whenever it is non-null, or the cast throws.
	 */
	public PlanetNestView superview() {
		PlanetNestView superView;
		if (this.getParent() != null)
			superView = (PlanetNestView) this.getParent();
		else
			superView = null;
		return superView;
	}

	public void removeFromSuperView() {
		if (this.getParent() != null) {
			((ViewGroup) this.getParent()).removeView(this);
		}
	}

	/**
	 * The type is stored before tagging because setAnimal reads _butterflyType when the "M" tag is
	 * applied.
	 */
	public void tagButterfly(int miles) {
		_butterflyType = miles;
		tagSpecial("M");
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The limits exclude compound padding, so text is fitted to the area actually available
		// for it.
		if (changed || mNeedsResize) {
			int widthLimit = (right - left) - getCompoundPaddingLeft()
					- getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom()
					- getCompoundPaddingTop();
			resizeText(widthLimit, heightLimit);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Shrinks the size by 2 px per step until the laid-out text height fits or mMinTextSize is
	 * reached. For example, with a 30 px start, a 14 px minimum and a box that first fits at 22,
	 * it tries 30, 28, 26, 24 and 22. The result is also written to the shared static size, and
	 * the loop never grows text, so one tight tile lowers the starting size for tiles created
	 * after it.
	 */
	public void resizeText(int width, int height) {
		CharSequence text = getText();
		if (text == null || text.length() == 0 || height <= 0 || width <= 0
				|| mTextSize == 0) {
			return;
		}
		if (getTransformationMethod() != null) {
			text = getTransformationMethod().getTransformation(text, this);
		}
		TextPaint textPaint = getPaint();
		float oldTextSize = textPaint.getTextSize();
		float targetTextSize = mMaxTextSize > 0 ? Math.min(mTextSize,
				mMaxTextSize) : mTextSize;
		int textHeight = getTextHeight(text, textPaint, width, targetTextSize);
		while ((textHeight > height) && (targetTextSize > mMinTextSize)) {
			targetTextSize = Math.max(targetTextSize - 2, mMinTextSize);
			textHeight = getTextHeight(text, textPaint, width, targetTextSize);
		}
		if (mAddEllipsis && targetTextSize == mMinTextSize
				&& textHeight > height) {
			TextPaint paint = new TextPaint(textPaint);
			StaticLayout layout = new StaticLayout(text, paint, width,
					Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);
			if (layout.getLineCount() > 0) {
				// This is the last line that lies wholly above the height limit; when it is
				// negative, not even one line fits, so the label is cleared.
				int lastLine = layout.getLineForVertical(height) - 1;
				if (lastLine < 0) {
					setText("");
				} else {
					int start = layout.getLineStart(lastLine);
					int end = layout.getLineEnd(lastLine);
					float lineWidth = layout.getLineWidth(lastLine);
					float ellipseWidth = textPaint
							.measureText(mEllipsis);
					// Drops characters from the end of that line until the remaining text plus the
					// ellipsis fits within the width.
					while (width < lineWidth + ellipseWidth) {
						lineWidth = textPaint.measureText(text
								.subSequence(start, --end + 1).toString());
					}
					setText(text.subSequence(0, end) + mEllipsis);
				}
			}
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
		PlayConstants.PLANET_ADJUSTED_SIZE = targetTextSize;
		// The arguments are (add, mult), matching TextView.setLineSpacing.
		setLineSpacing(mSpacingAdd, mSpacingMult);
		mNeedsResize = false;
	}

	/**
	 * Measures on a copy of the paint, so trying sizes does not change the size the view itself
	 * draws with.
	 */
	private int getTextHeight(CharSequence source, TextPaint paint, int width,
			float textSize) {
		TextPaint paintCopy = new TextPaint(paint);
		paintCopy.setTextSize(textSize);
		StaticLayout layout = new StaticLayout(source, paintCopy, width,
				Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
		return layout.getHeight();
	}

	public void setRowCol(int row, int col) {

	}

	/**
	 * origtype keeps the given value, while myType is always set back to "1".
	 */
	public void setDisplay(String display) {
		myType = display;
		origtype = myType;
		myType = "1";
		invalidate();
	}

	/**
	 * Fades once from fully visible to invisible over 300 ms. With a repeat count of 0, REVERSE
	 * never applies, and because fillAfter is not set, the view draws at normal alpha again
	 * afterwards.
	 */
	public void glowOnce() {
		AlphaAnimation blinkanimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
		blinkanimation.setDuration(300);
		blinkanimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
		blinkanimation.setRepeatCount(0);
		blinkanimation.setRepeatMode(AlphaAnimation.REVERSE);

		this.startAnimation(blinkanimation);

	}

	/**
	 * A code of "" or "1" forces myType to "1", so the numbered background is set, and newValue
	 * must then parse. The label and visibility are reset against the parent, which must be a
	 * PlanetNestView. Tags are applied last, so an "M" code overrides both the background and the
	 * text set before it.
	 */
	public void revealNewNumber(String newValue, String code) {
		name = newValue;
		if (!name.equals("Z") && (name.trim().length() > 0))
			intName = Integer.parseInt(name.trim());
		else
			intName = 0;
		if (code.equals("1") || code.equals(""))
			myType = "1";
		if (myType.equals("1")) {
			intName = Integer.parseInt(name.trim());
			String imageName = String.format(Locale.US,
					"planet_0%d", intName);
			int iconId = CommonUtility.getResourceId(this.getContext(), imageName, "drawable");
			this.setBackgroundResource(iconId);
		}
		resetTransform((PlanetNestView) this.getParent());
		if (!code.equals(""))
			tagSpecial(code);
		this.setTypeface(FontManager.getDimboFont());
		this.invalidate();

	}

	/**
	 * The label is hidden when the nest reports "Treasure", "Broadway" or "Stone"; otherwise it is
	 * rebuilt and shown.
	 */
	private void resetTransform(PlanetNestView nest) {
		if (nest.specialType(false).equals("Treasure")
				|| nest.specialType(false).equals("Broadway")
				|| nest.specialType(false).equals("Stone"))
			this.setVisibility(View.INVISIBLE);
		else {
			setMyLabel();
			this.setVisibility(View.VISIBLE);
		}
		nest.invalidate();
	}

	private void setMyLabel() {
		setText(name);

		if(PlayConstants.PLANET_ADJUSTED_SIZE != 0){
			mTextSize = PlayConstants.PLANET_ADJUSTED_SIZE;
		} else {
			mTextSize = PlayConstants.PLANET_TEXTSIZE;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);
		this.setGravity(Gravity.CENTER);

		this.setPadding(0, 0, 0, 0);
	}

	/**
	 * Splits the code with CommonUtility.breakToArray and applies each piece through tagSingle; an
	 * empty code applies nothing.
	 */
	public void tagSpecial(String code) {
		// multiple chars tag special cell
		String[] codes = CommonUtility.breakToArray(code);
		if (!code.equals("")) {
			char c = code.charAt(0);
			for (String code1 : codes) {

				this.tagSingle(code1);
			}

		}
	}

	/**
	 * Ring types do not count as special. A tile with no tags asks its parent once when checkDeep
	 * is set.
	 */
	public boolean isSpecial(boolean checkDeep) {
		boolean special = false;
		if (specialTags != null && specialTags.size() > 0) {

			if (!(specialType(false).endsWith("ring")))
				special = true;
		} else if (checkDeep) {
			PlanetNestView nest = (PlanetNestView) this.getParent();
			special = nest.isSpecial(false);
		}

		return special;
	}
	
	/**
	 * A code starting with a character from '0' to ':' is parsed as a whole number. So "7" becomes
	 * 7 and matches no case, while "77" becomes 77 and takes the same path as "M".
	 */
	public void tagSingle(String code) {
		// special cell has single char tag
		int c = (int) code.charAt(0);
		if (c >= 48 && c <= 58) {
			c = Integer.parseInt(code);
		}
		switch (c) {
		case 77: // 'M'
			setAnimal();
			this.setText(" ");
			// A "?" name is kept, so specialType still reports "?" for this tile.
			if (!name.equals("?"))
				name = " ";
			// Clearing first leaves exactly one tag, so earlier tags no longer affect specialType
			// or isSpecial.
			specialTags.clear();
			this.specialTags.add(code);
			break;

		}
	}

	/**
	 * For animal 0, the butterfly image is built from _butterflyType, with 0 treated as 1; for
	 * example, type 3 gives "butterfly_03". Animals 1 to 3 use animated drawables.
	 */
	public void setAnimal() {
		switch (AnimalConfig.getInstance().getCurrentANIMAL()) {
		case 0:
			
			if (_butterflyType == 0) {
				_butterflyType = 1;
			}
			String imageName = String.format(Locale.US,
					"butterfly_%02d", _butterflyType);
			
			int iconId = CommonUtility.getResourceId(this.getContext(), imageName, "drawable");
			this.setBackgroundResource(iconId);
			break;
		case 1:
			this.setBackgroundResource(R.drawable.dog_anim);
			break;
		case 2:
			this.setBackgroundResource(R.drawable.cat_anim);
			break;
		case 3:
			this.setBackgroundResource(R.drawable.rabit_anim);
			break;
		
		}
		if (AnimalConfig.getInstance().getCurrentANIMAL() > 0) {
			// Stopping, hiding and then starting again makes the frame animation play from its
			// first frame each time a tile is tagged.
			AnimationDrawable frameAnimation = (AnimationDrawable) this
					.getBackground();
			if (frameAnimation.isRunning())
				frameAnimation.stop();
			frameAnimation.setVisible(false, false);

			frameAnimation.start();
		}
		
	}

}
