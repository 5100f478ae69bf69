package com.welvemex.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvemex.activity.MainActivity;

import java.lang.reflect.Field;

/** 资源获取辅助类-结合类似R.java的类 */
public class UIUtils {

	/** R.java里的资源类型-drawable */
	public static final String TYPE_DRAWABLE = "drawable";
	/** R.java里的资源类型-color */
	public static final String TYPE_COLOR = "color";
	/** R.java里的资源类型-raw */
	public static final String TYPE_RAW = "raw";
	/** R.java里的资源类型-dimen */
	public static final String TYPE_DIMEN = "dimen";
	/** R.java里的资源类型-anim */
	public static final String TYPE_ANIM = "anim";
	/** R.java里的资源类型-layout */
	public static final String TYPE_LAYOUT = "layout";
	/** R.java里的资源类型-id */
	public static final String TYPE_ID = "id";
	/** R.java里的资源类型-string */
	public static final String TYPE_STRING = "string";
	/** R.java里的资源类型-style */
	public static final String TYPE_STYLE = "style";
	/** R.java里的资源类型-styleable */
	public static final String TYPE_STYLEABLE = "styleable";

	/**
	 * 将布局设置给Activity
	 * 
	 * @param layoutName
	 *            布局的名称（R.java里的）
	 */
	public static void setContentView(Activity act, String layoutName) {
		// An unknown layout name gives id 0, which names no resource.
		act.setContentView(getLayoutRes(layoutName));
	}

	/**
	 * Activity的<br>
	 * findViewById
	 * 
	 * @param activity
	 *            所对应的Activity
	 * @param idName
	 *            id名字（R.java里的）
	 * @return 返回结果的View
	 */
	public static View findViewById(Activity activity, String idName) {
		return activity.findViewById(getIdRes(idName));
	}

	/**
	 * View的<br>
	 * findViewById
	 * 
	 * @param view
	 *            所对应的view
	 * @param idName
	 *            id名字（R.java里的）
	 * @return 返回结果的View
	 */
	public static View findViewById(View view, String idName) {
		return view.findViewById(getIdRes(idName));
	}

	/**
	 * 取字符串 <br>
	 * values/strings.xml里的字符串
	 * 
	 * @param strName
	 *            字符串的名字（values/strings.xml里的）
	 * @return 对应的字符串
	 */
	public static String getString(String strName) {
		// This resolves against the application context, not an activity, so activity theme values
		// do not apply.
		return MainActivity.AppCtx.getString(getIdByName(strName, TYPE_STRING));
	}

	/**
	 * 取字符串<br>
	 * values/strings.xml里的字符串<br>
	 * 并支持将值设置进去<br>
	 * 例：<br>
	 * 对应的xml:<br>
	 * <string name="course_ware_cache_complete" formatted="false">value1%1$s
	 * value1%2$d 050%1$s</string><br>
	 * getString方法和format参数值<br>
	 * 字符串会转成：value1haha value1123 05ahaha<br>
	 * 如果要出现%1$s代表的参数，值必须是String类型，int类型就出错了<br>
	 * 
	 * @param strName
	 *            字符串的名字（values/strings.xml里的）
	 * @param format
	 *            参数值（可多个）。类型为int是不能用%1$s的
	 * @return 格式化后的字符串
	 */
	public static String getString(String strName, Object... format) {
		// The arguments follow String.format rules, so each specifier needs a value of a matching
		// type.
		return MainActivity.AppCtx.getResources().getString(
				getIdByName(strName, TYPE_STRING), format);
	}

	/**
	 * 取LayoutInflater.inflate(getLayoutRes(resName), null)<br>
	 * 此方法适用layout名称是唯一的，要是名称相同的layout是否要附加到控件上时要注意了，此方法可能有问题
	 * 
	 * @param context
	 *            上下文环境
	 * @param layoutName
	 *            布局的名称（R.java里的）
	 * @return 对应的view
	 */
	public static View inflate(Context context, String layoutName) {
		// With a null root, the layout params of the layout's root element are not applied, and
		// the caller must attach the returned view itself.
		return LayoutInflater.from(context).inflate(getLayoutRes(layoutName),
				null);
	}

	/**
	 * inflater.inflate(getLayoutRes(resName), null)<br>
	 * 此方法适用layout名称是唯一的，要是名称相同的layout是否要附加到控件上时要注意了，此方法可能有问题
	 * 
	 * @param inflater
	 *            LayoutInflater
	 * @param resName
	 *            布局的名称（R.java里的）
	 * @return 对应的view
	 */
	public static View inflate(LayoutInflater inflater, String resName) {
		return inflater.inflate(getLayoutRes(resName), null);
	}

	/**
	 * imageView.setImageResource(TYPE_DRAWABLE)<Br>
	 * R.java里的TYPE_DRAWABLE
	 * 
	 * @param imageView
	 *            要设置的view
	 * @param resName
	 *            drawable的名称（R.java里的）
	 */
	public static void setImageResource(ImageView imageView, String resName) {
		imageView.setImageResource(getIdByName(resName, TYPE_DRAWABLE));
	}

	/**
	 * 方法<br>
	 * AnimationUtils.loadAnimation(R.anim.resName)
	 * 
	 * @param resName
	 *            anim的名称（R.java里的）
	 * @return 对应的Animation
	 */
	public static Animation loadAnimation(String resName) {
		return AnimationUtils.loadAnimation(MainActivity.AppCtx,
				getAnimRes(resName));
	}

	/**
	 * 方法<br>
	 * getResources().getColor(R.color.resName)<br>
	 * 
	 * @param resName
	 *            R.java里color的名字
	 * @return 颜色值
	 */
	public static int getColor(String resName) {
		return MainActivity.AppCtx.getResources().getColor(getColorRes(resName));
	}

	public static int getDrawableRes(String resName) {
		return getIdByName(resName, TYPE_DRAWABLE);
	}

	public static int getDimenRes(String resName) {
		return getIdByName(resName, TYPE_DIMEN);
	}

	public static int getAnimRes(String resName) {
		return getIdByName(resName, TYPE_ANIM);
	}

	public static int getLayoutRes(String resName) {
		return getIdByName(resName, TYPE_LAYOUT);
	}

	public static int getStyleableRes(String resName) {
		return getIdByName(resName, TYPE_STYLEABLE);
	}

	/**
	 * Styleable arrays are int[] fields, which getIdentifier cannot return, so the array is read
	 * by reflection from the nested "styleable" class of <package>.R. The result is null when the
	 * class or field is missing or any reflective step throws.
	 */
	public static int[] getStyleableListRes(String listName) {
		try {
			// The R class name is built from the runtime package name, so it must match the
			// package R was generated in.
			Class<?> clazz = Class.forName(MainActivity.AppCtx.getPackageName()
					+ ".R");
			Class<?>[] classes = clazz.getClasses();
			for (Class<?> cls : classes) {
				if (cls.getSimpleName().equals(TYPE_STYLEABLE)) {
					Field[] fields = cls.getFields();
					for (Field field : fields) {
						String name = field.getName();
						if (name.equals(listName)) {
							// The field is static, so no instance is passed to get.
							return (int[]) field.get(null);
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	public static int getIdRes(String resName) {
		return getIdByName(resName, TYPE_ID);
	}

	public static int getColorRes(String resName) {
		return getIdByName(resName, TYPE_COLOR);
	}

	public static int getRawRes(String resName) {
		return getIdByName(resName, TYPE_RAW);
	}

	public static int getStyleRes(String resName) {
		return getIdByName(resName, TYPE_STYLE);
	}

	/** 按照资源名获得R.java里的每一个资源的id int值 */
	public static int getIdByName(String resName, String resType) {
		// getIdentifier returns 0 when no resource of this name and type exists in the app
		// package, and every helper here passes that 0 straight on. MainActivity.AppCtx must be
		// set before any of these calls.
		return MainActivity.AppCtx.getResources().getIdentifier(resName,
				resType, MainActivity.AppCtx.getPackageName());
	}
}
