/*
 * Loop helpers over lists of PlanetNestView, BaseEntity, maps and child views. The nest methods
 * return one entry per input view, using a blank or null placeholder where a view holds no planet,
 * so positions stay aligned with the input. matching, filterMatch and allChilds return only the
 * hits.
 */
package com.quaviren.utility;

import android.view.View;
import android.view.ViewGroup;

import com.quaviren.entities.BaseEntity;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class is list utility helper that contain all the necessary list manipulation
 * and other utility methods that will perform loops and other useful tasks
 */

public class ListUtility {

	/**
	 * An empty list gives 0, and rows at or below 0 never raise the result.
	 */
	public static int maxRow(List<PlanetNestView> views) {
		int max = 0;
		for (PlanetNestView view : views) {
			if (view.row > max) {
				max = view.row;
			}
		}

		return max;
	}

	/**
	 * Only views holding a planet contribute their getIntValue.
	 */
	public static int sumValue(List<PlanetNestView> views) {
		
		int sumScore = 0;
		for (PlanetNestView view : views) {

			if (view.getPlanet() != null) {
				sumScore += view.getIntValue();
			}
		}
		return sumScore;

	}

	public static int diffValue(PlanetNestView view1, PlanetNestView view2) {

		return view1.getIntValue() - view2.getIntValue();
	}

	public static int minRow(List<PlanetNestView> views) {
		// Starts at 100, so an empty list, or a list whose rows are all 100 or more, gives 100.
		int min = 100;
		for (PlanetNestView view : views) {
			if (view.row < min) {
				min = view.row;
			}
		}

		return min;
	}

	public static ArrayList nestValues(List<PlanetNestView> views) {
		ArrayList<String> list = new ArrayList<String>();

		for (PlanetNestView view : views) {

			Planet p = view.getPlanet();
			if (p != null) {
				// A planet with an empty name and a view with no planet both yield a single space.
				if (p.getName().length() == 0) {
					list.add(" ");

				} else
					list.add(p.getName());

			} else {
				list.add(" ");

			}
		}
		return list;
	}

	public static ArrayList nestPlanets(List<PlanetNestView> views) {
		ArrayList<Planet> list = new ArrayList<Planet>();

		for (PlanetNestView view : views) {

			Planet p = view.getPlanet();
			if (p != null) {

				list.add(p);

			} else {
				// null keeps the slot, so index i still matches views.get(i).
				list.add(null);

			}
		}
		return list;
	}

	public static ArrayList matching(List<PlanetNestView> views, String value) {
		ArrayList<PlanetNestView> list = new ArrayList<PlanetNestView>();

		for (PlanetNestView view : views) {

			Planet p = view.getPlanet();
			// Exact, case-sensitive name match; views without a planet are skipped.
			if (p != null && p.getName().equals(value)) {
				list.add(view);
			}
		}
		return list;

	}

	public static List<BaseEntity> filterMatch(List<BaseEntity> entities,int value) {
		ArrayList<BaseEntity> list = new ArrayList<BaseEntity>();

		for (BaseEntity entity : entities) {


			try {
				long id = entity.getObjectId();
				// The long id is compared with the int value widened to long. An entity whose
				// getObjectId throws is printed and left out.
				if (id ==value) {
					list.add(entity);
				}

			}
			catch(Exception e){
				e.printStackTrace();
			}

		}
		return list;

	}
	public static List<Object> valueKeys(List<PlanetNestView> views,String methodName) {
		ArrayList<Object> list = new ArrayList<Object>();

		for (PlanetNestView view : views) {


			try {
				// Calls the public no-argument method named methodName on each view. A view where
				// the lookup or call fails is skipped, so the result can be shorter than views.
				Method method = view.getClass().getMethod(methodName);
				list.add(method.invoke(view));


			}
			catch(Exception e){
				e.printStackTrace();
			}
        }
		
		return list;
		
	}
	public static List<Object> valueHashKeys(List<Map> full,String keyname) {
		ArrayList<Object> list = new ArrayList<Object>();

		for (Map map: full) {


			try {
				// Standard maps return null for an absent key, so such an entry is kept as null
				// rather than skipped.
				list.add(map.get(keyname));


			}
			catch(Exception e){
				e.printStackTrace();
			}
        }
		
		return list;
		
	}

	public static ArrayList nestDoubleValues(List<PlanetNestView> views) {
		ArrayList<String> list = new ArrayList<String>();

		for (PlanetNestView view : views) {

			Planet p = view.getPlanet();
			if (p != null) {
				String myName = p.getName();
				if (!myName.trim().equals("")) {
					// Non-blank names must parse as an int, otherwise a NumberFormatException
					// propagates. For example, "7" becomes "07" and "123" stays "123", while
					// blanks and empty slots become two spaces to match the width.
					int number = Integer.parseInt(p.getName());

					list.add(String.format(Locale.US, "%02d", number));

				} else {
					list.add("  ");
				}
			} else {
				list.add("  ");

			}
		}
		return list;
	}

	public static ArrayList nestPlanet(List<PlanetNestView> views) {
		ArrayList<Planet> list = new ArrayList<Planet>();

		for (PlanetNestView view : views) {

			Planet p = view.getPlanet();
			if (p != null) {

				list.add(p);

			} else {
				list.add(null);

			}
		}
		return list;
	}

	public static Object findMaxOccurance(List list) {

		// Each distinct element is counted against the full list; for example, [a, b, b] gives b.
		// The strict comparison keeps the first element to reach the top count in HashSet order,
		// which is unspecified, and an empty list gives null.
		HashSet<Object> unique = new HashSet<Object>(list);
		Object currKey = null;
		int max = 0;
		for (Object key : unique) {

			int curr = Collections.frequency(list, key);

			if (max < curr) {
				if (max < curr) {
					max = curr;
					currKey = key;
				}
			}

		}
		return currKey;
	}
	public static List allChilds(ViewGroup view,Class classname,String tag)
	{
		// Only direct children whose class equals classname exactly are checked, not subclasses.
		// Each such child needs a String tag, because a null tag makes the equals call below
		// throw.
		List views = new ArrayList<View>();
		int count = view.getChildCount();
		for(int i=0;i<count;i++)
		{

			View subView = view.getChildAt(i);
			if(subView.getClass().equals(classname)){
				String viewTag = (String) subView.getTag();
				if(viewTag.equals(tag)) {
					views.add(subView);

				}

			}

		}
		return views;
	}

}
