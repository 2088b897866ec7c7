package com.quaviren.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.managers.FontManager;
import com.quaviren.models.PlanetNestView;
import com.quaviren.numbercrunchpaid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers for resources, view positions, animation copies of tiles, lists and the current
 * animal's images.
 */
public class CommonUtility {

    private static final String[] ANIMALS = {"butterfly", "dog", "cat", "rabbit"};
    private static final String[] ANIMAL_TILES = {"dog_anim", "cat_anim", "rabit_anim"};
    private static final int[] ANIMAL_NAMES = {R.string.butterfly_messagestrip, R.string.dog_messagestrip,
            R.string.cat_messagestrip, R.string.rabbit_messagestrip};

    /**
     * 0 when there is no such resource.
     */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * {x, y} of the view's top-left corner in ref's coordinates, translations included, as
     * FrameLayout margins inside ref would need them. ref need not be an ancestor.
     */
    public static int[] relativeLocation(View view, View ref) {
        int[] at = new int[2];
        int[] refAt = new int[2];
        view.getLocationInWindow(at);
        ref.getLocationInWindow(refAt);
        return new int[]{at[0] - refAt[0], at[1] - refAt[1]};
    }

    /**
     * The location relative to the group of a child whose margins are the point.
     */
    public static int[] relativeLocation(int[] point, ViewGroup group) {
        return new int[]{point[0] + group.getPaddingLeft(), point[1] + group.getPaddingTop()};
    }

    public static int[] relativeCenter(View view, View ref) {
        int[] at = relativeLocation(view, ref);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    public static double[] centerOfNests(List nests, FrameLayout ref) {
        double x = 0;
        double y = 0;
        for (Object nest : nests) {
            int[] c = relativeCenter((View) nest, ref);
            x += c[0];
            y += c[1];
        }
        return new double[]{x / nests.size(), y / nests.size()};
    }

    public static double distance(int[] from, int[] to) {
        return Math.hypot(to[0] - from[0], to[1] - from[1]);
    }

    public static int[] floatToInt(float[] point) {
        int[] result = new int[point.length];
        for (int i = 0; i < point.length; i++) {
            result[i] = Math.round(point[i]);
        }
        return result;
    }

    /**
     * Points of the cubic Bezier curve from "from" to "to", without either end.
     */
    public static List getAllPointsOnCurve(float[] from, float[] to, float[] cp1, float[] cp2) {
        List<float[]> points = new ArrayList<float[]>();
        int steps = 20;
        for (int i = 1; i < steps; i++) {
            float t = (float) i / steps;
            float u = 1 - t;
            float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
            points.add(new float[]{a * from[0] + b * cp1[0] + c * cp2[0] + d * to[0],
                    a * from[1] + b * cp1[1] + c * cp2[1] + d * to[1]});
        }
        return points;
    }

    /**
     * Size and margins of the source, gravity unspecified.
     */
    private static FrameLayout.LayoutParams paramsLike(View source) {
        ViewGroup.LayoutParams p = source.getLayoutParams();
        if (p == null) {
            return new FrameLayout.LayoutParams(source.getWidth(), source.getHeight());
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(p.width, p.height);
        if (p instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        return lp;
    }

    /**
     * A copy of a tile showing text: the tile's background, white Dimbo text of the tile's size,
     * centred. A nest stands for the planet it holds.
     */
    public static TextView createTextView(Context context, View source, String text) {
        View look = source;
        if (source instanceof PlanetNestView && ((PlanetNestView) source).getPlanet() != null) {
            look = ((PlanetNestView) source).getPlanet();
        }
        TextView view = new TextView(context);
        view.setLayoutParams(paramsLike(source));
        Drawable background = look.getBackground();
        if (background != null && background.getConstantState() != null) {
            view.setBackground(background.getConstantState().newDrawable());
        }
        if (look instanceof TextView) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) look).getTextSize());
        }
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 0, 0, 0);
        view.setTextColor(Color.WHITE);
        view.setTypeface(FontManager.getDimboFont());
        return view;
    }

    public static ImageView createImageView(Context context, View source, String drawableName) {
        return createImageView(context, source, getResourceId(context, drawableName, "drawable"));
    }

    /**
     * A plain ImageView sized and placed like the source.
     */
    public static ImageView createImageView(Context context, View source, int resId) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(paramsLike(source));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(resId);
        return view;
    }

    /**
     * A snapshot of the view as a bitmap image, sized and placed like it.
     */
    public static ImageView createCopyLayer(Activity activity, View source) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, source.getWidth()), Math.max(1, source.getHeight()),
                Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(bitmap));
        ImageView view = new ImageView(activity);
        view.setLayoutParams(paramsLike(source));
        view.setImageBitmap(bitmap);
        return view;
    }

    public static ImageView createEmptyLayer(Activity activity, View source) {
        ImageView view = new ImageView(activity);
        view.setLayoutParams(paramsLike(source));
        return view;
    }

    public static ImageView createImageLayer(Activity activity, String drawableName, int[] size, int gravity) {
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1], gravity));
        view.setImageResource(getResourceId(activity, drawableName, "drawable"));
        return view;
    }

    /**
     * The views whose tag equals the given one.
     */
    public static <T extends View> List<T> viewWithTags(List<? extends View> views, String tag) {
        List<T> result = new ArrayList<T>();
        for (View view : views) {
            if (tag.equals(view.getTag())) {
                result.add((T) view);
            }
        }
        return result;
    }

    /**
     * The views whose String tag starts with the prefix.
     */
    public static <T extends View> List<T> viewWithStartTags(List<? extends View> views, String prefix) {
        List<T> result = new ArrayList<T>();
        for (View view : views) {
            if (view.getTag() instanceof String && ((String) view.getTag()).startsWith(prefix)) {
                result.add((T) view);
            }
        }
        return result;
    }

    public static List<View> allSubViews(ViewGroup group) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++) {
            views.add(group.getChildAt(i));
        }
        return views;
    }

    /**
     * One string per character: "0120" gives {"0", "1", "2", "0"}.
     */
    public static String[] breakToArray(String string) {
        String[] cells = new String[string.length()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = string.substring(i, i + 1);
        }
        return cells;
    }

    /**
     * The distinct characters, in order of first appearance.
     */
    public static List<String> break2Set(String string) {
        return new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList(breakToArray(string))));
    }

    public static List dictValues(Map map) {
        return new ArrayList(map.values());
    }

    /**
     * The value under key of each map, in order.
     */
    public static List allValues(List<Map> maps, String key) {
        List values = new ArrayList();
        for (Map map : maps) {
            values.add(map.get(key));
        }
        return values;
    }

    /**
     * The largest value under key, read as an integer; 0 for an empty list.
     */
    public static int maxValue(List<Map> maps, String key) {
        int max = 0;
        for (Map map : maps) {
            max = Math.max(max, Integer.parseInt(String.valueOf(map.get(key))));
        }
        return max;
    }

    /**
     * Drawable name of the current animal: butterfly_01 or butterfly_02 by code, or the other
     * animals' tile animations.
     */
    public static String getAnimalImage(int code) {
        int animal = AnimalConfig.getInstance().getCurrentANIMAL();
        if (animal == 0) {
            return String.format(Locale.US, "butterfly_%02d", code);
        }
        return ANIMAL_TILES[animal - 1];
    }

    public static String getAnimalName(Resources res) {
        return res.getString(ANIMAL_NAMES[AnimalConfig.getInstance().getCurrentANIMAL()]);
    }

    private static int animalDrawable(String suffix) {
        String name = ANIMALS[AnimalConfig.getInstance().getCurrentANIMAL()] + suffix;
        return getResourceId(MyApplication.getInstance(), name, "drawable");
    }

    public static int getAnimalBestImage() {
        return animalDrawable("_best");
    }

    public static int getAnimalGOImage() {
        return animalDrawable("_go");
    }

    public static int getAnimalLeaderImage() {
        return animalDrawable("_leader");
    }

    /**
     * Frames first..last, counted row by row, of a sheet of rows x cols equal frames.
     */
    public static List<Bitmap> getSprites(Activity activity, String name, int rows, int cols, int first, int last) {
        Bitmap sheet = BitmapFactory.decodeResource(activity.getResources(), getResourceId(activity, name, "drawable"));
        int width = sheet.getWidth() / cols;
        int height = sheet.getHeight() / rows;
        List<Bitmap> frames = new ArrayList<Bitmap>();
        for (int i = first; i <= last; i++) {
            frames.add(Bitmap.createBitmap(sheet, (i % cols) * width, (i / cols) * height, width, height));
        }
        return frames;
    }

    /**
     * A snapshot of the view without a border of left on each side and top above and below, so
     * the board in the middle; null when the view cannot be drawn.
     */
    public static Bitmap croppedBitMap(View view, int top, int left) {
        try {
            Bitmap full = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(full));
            Bitmap cropped = Bitmap.createBitmap(full, left, top, view.getWidth() - 2 * left, view.getHeight() - 2 * top);
            if (cropped != full) {
                full.recycle();
            }
            return cropped;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes cacheDir/images/image.png, the file the game-over screen shares.
     */
    public static void saveImage(Bitmap bitmap, Activity activity) {
        try {
            File cachePath = new File(activity.getCacheDir(), "images");
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(new File(cachePath, "image.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
