/*
 * Converts between dp and pixel units, reads status, action and navigation bar heights from
 * framework dimension resources, measures the screen, and shows or hides the soft keyboard. It
 * also toggles dark status bar icons through vendor-specific window fields reached by reflection,
 * returning false instead of throwing when they are absent. Two pieces of state are cached in this
 * singleton: the display width and height, filled lazily from the application instance on first
 * request, and an InputMethodManager, created on the first keyboard call or supplied through its
 * setter. The width, height and keyboard helpers all read these shared caches.
 */
package com.belverio.h5application.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.belverio.h5application.MyApp
import com.belverio.h5application.R

object DisplayUtil {
    /**
     * Zero means not yet measured; getDisplay re-reads the metrics while either value is zero or
     * below.
     */
    private var DisplayWidth: Int = 0
    private var DisplayHeight: Int = 0

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    fun dp2px(context: Context, dipValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5).toInt()
    }

    /**
     * Truncates without the 0.5 offset, so 10 dp at density 2.75 gives 27 here but 28 from dp2px.
     */
    fun dpToPx(dp: Float, resources: Resources): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }

    /**
     * Rounds like dp2px in reverse: 100 px at density 3 gives 33.33 + 0.5, so 33.
     */
    fun px2dp(context: Context, pxValue: Int): Int {
        return (pxValue / context.resources.displayMetrics.density + 0.5).toInt()
    }

    /**
     * "12.5dp" yields 12.5 and "12dip" yields 12 because "dip" does not contain "dp"; any other
     * suffix is left in place and parseFloat throws NumberFormatException.
     */
    fun dipOrDpToFloat(value: String): Float {
        var value = value
        if (value.indexOf("dp") != -1) {
            value = value.replace("dp", "")
        } else {
            value = value.replace("dip", "")
        }

        return java.lang.Float.parseFloat(value)
    }

    fun getStatusBarHeight(mActivity: Activity): Int {
        return getInternalDimensionSize(mActivity.resources, "status_bar_height")
    }


    /**
     * Looks the name up among the framework's own "dimen" resources; getIdentifier returns 0 for
     * an unknown name, so the method then returns 0 rather than throwing.
     */
    private fun getInternalDimensionSize(res: Resources, key: String): Int {
        var result = 0
        val resourceId = res.getIdentifier(key, "dimen", "android")
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Sums the theme's action bar size, converted to pixels, and the status bar height.
     */
    fun getAcbAndSbHeight(mActivity: Activity): Int {
        val actionBarHeight: Int
        val tv = TypedValue()
        mActivity.theme.resolveAttribute(R.attr.actionBarSize, tv, true)
        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mActivity.resources.displayMetrics)
        return actionBarHeight + getStatusBarHeight(mActivity)
    }

    /**
     * The landscape key is used for any orientation other than portrait, and the result is 0
     * whenever hasNavBar reports no bar.
     */
    fun getNavigationBarHeight(mActivity: Activity): Int {
        val resources = mActivity.resources
        val orientation = resources.configuration.orientation
        val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
        return if (hasNavBar(mActivity)) {
            val key = if (isPortrait) "navigation_bar_height" else "navigation_bar_height_landscape"
            getInternalDimensionSize(resources, key)
        } else {
            0
        }
    }

    fun getActionbarHeight(mActivity: Activity): Int {
        val actionBarHeight: Int
        // Below this SDK level no theme lookup is done and a fixed pixel value is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            val tv = TypedValue()
            mActivity.theme.resolveAttribute(R.attr.actionBarSize, tv, true)
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mActivity.resources.displayMetrics)
        } else actionBarHeight = 90

        return actionBarHeight
    }

    /**
     * The system property read through reflection overrides the framework flag: "1" means no bar
     * and "0" means a bar. Any other value, or a failed reflective call, falls back to the
     * framework's boolean config. When that resource is missing entirely, a bar is assumed exactly
     * when the device has no permanent menu key.
     */
    private fun hasNavBar(context: Context): Boolean {
        var hasNavigationBar = true
        var sNavBarOverride: String? = null
        try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getDeclaredMethod("get", String::class.java)
            m.isAccessible = true
            sNavBarOverride = m.invoke(null, "qemu.hw.mainkeys") as String
        } catch (e: Throwable) {
            sNavBarOverride = null
        }
        val resources = context.resources
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id != 0) {
            val boolShowNavigationBar = resources.getBoolean(id)
            if ("1" == sNavBarOverride) {
                hasNavigationBar = false
            } else if ("0" == sNavBarOverride) {
                hasNavigationBar = true
            } else {
                hasNavigationBar = boolShowNavigationBar
            }
        } else {
            hasNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey()
        }
        return hasNavigationBar
    }

    fun getDrawableByAttr(context: Context, attr: Int): Drawable? {
        // A one-element attribute array means the value sits at index 0; the array is recycled
        // before returning, so it must not be read afterwards.
        val arr = context.obtainStyledAttributes(intArrayOf(attr))
        val drawable = arr.getDrawable(0)
        arr.recycle()
        return drawable
    }

    fun getColorByAttr(context: Context, attr: Int): Int {
        val arr = context.obtainStyledAttributes(intArrayOf(attr))
        // Returns 0 when the attribute does not resolve to a color.
        val attrColor = arr.getColor(0, 0)
        arr.recycle()
        return attrColor
    }

    /**
     * Does nothing until the application instance exists, so the width and height getters return 0
     * before then and measure again on the next call.
     */
    private fun getDisplay() {
        if (DisplayWidth <= 0 || DisplayHeight <= 0) {
            val app = MyApp.INSTANCE ?: return
            val windowManager = app
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            DisplayWidth = metrics.widthPixels
            DisplayHeight = metrics.heightPixels
        }
    }

    fun getDisplayWidth(): Int {
        getDisplay()
        return DisplayWidth
    }

    fun getDisplayHeight(): Int {
        getDisplay()
        return DisplayHeight
    }

    /**
     * Shared by keyboardOn and keyboardOff; the setter can replace it or clear it, and a null
     * value is looked up again on the next keyboard call.
     */
    private var inputMethodManager: InputMethodManager? = null

    fun getInputMethodManager(): InputMethodManager? {
        return inputMethodManager
    }

    fun setInputMethodManager(inputMethodManager: InputMethodManager?) {
        DisplayUtil.inputMethodManager = inputMethodManager
    }

    fun keyboardOn(context: Context) {
        if (inputMethodManager == null) {
            inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        // With these flags the keyboard is shown if hidden and hidden if shown, so calling this
        // twice restores the original state.
        inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun keyboardOff(context: Context, et: EditText) {
        if (inputMethodManager == null) {
            inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        // Hides the keyboard for whichever window holds the given EditText's token.
        inputMethodManager!!.hideSoftInputFromWindow(et.windowToken, 0)
    }

    /**
     * 通过反射设置Flyme状态栏的深色图标标志
     */
    fun FlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        // Reads the bit constant from a static field, then sets it with OR or clears it with AND
        // NOT in the per-instance flags field. True is returned only when every reflective step
        // succeeds; any Exception leaves the result false.
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Reassigning the attributes pushes the edited flags to the window; editing lp
                // alone does not.
                window.attributes = lp
                result = true
            } catch (e: Exception) {
            }

        }
        return result
    }

    /**
     * setExtraFlags takes a value and a mask: passing the flag as both sets it, while passing 0
     * with the flag as mask clears only that bit. The result is true only if the class, field and
     * method were all found and the call did not throw.
     */
    fun MIUISetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz = window.javaClass
            try {
                var darkModeFlag = 0
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)//清除黑色字体
                }
                result = true
            } catch (e: Exception) {

            }

        }
        return result
    }

    /**
     * The real pixel size, which includes system bar areas, is divided by dpi on each axis to get
     * inches, and the diagonal is found by Pythagoras. For example, 1080 by 1920 at 480 dpi gives
     * 2.25 and 4, so the diagonal is about 4.59.
     */
    fun getPhysicsScreenSize(context: Context): Float {
        var screenSize = 0f
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val realSize = Point()
        display.getRealSize(realSize)
        val displayMetrics = context.resources.displayMetrics
        val xSize = (realSize.x / displayMetrics.xdpi).toDouble()
        val ySize = (realSize.y / displayMetrics.ydpi).toDouble()
        screenSize = Math.sqrt((Math.pow(xSize, 2.0).toFloat() + Math.pow(ySize, 2.0).toFloat()).toDouble()).toFloat()
        return screenSize
    }
}
