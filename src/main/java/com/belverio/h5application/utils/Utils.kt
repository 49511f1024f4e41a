/*
 * Stateless helpers that validate input with regular expressions: phone numbers, email, identity
 * card numbers, passwords and URLs. They also round and trim numbers for display, parse doubles
 * and dates with fallbacks, compare dotted version strings, extract a URL's host, and reach the
 * application instance for the version name and the clipboard. Most methods turn bad input into a
 * default (false, 0.0, an empty string or the current time) instead of throwing; compareVersion
 * throws for null arguments. getDomain runs isUrl first and extracts the host only from strings
 * that pass it.
 */
package com.belverio.h5application.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.widget.Toast

import com.belverio.h5application.MyApp

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

object Utils {
    /**
     * 验证手机
     */
    fun isMobile(number: String): Boolean {
        // Accepts exactly eleven digits: one of the listed three-digit prefixes followed by eight
        // more digits.
        val regexMobile = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$"
        return if (TextUtils.isEmpty(number)) false else number.matches(regexMobile.toRegex())
    }

    /**
     * 邮箱验证
     */
    fun isEmail(email: String): Boolean {
        // Cheap checks run first: an '@' must be present, length is at most 30, and there is no
        // trailing dot and no doubled dot. The case-insensitive regex then needs a local part, a
        // host and a final 2 to 6 letter suffix.
        if (TextUtils.isEmpty(email)) {
            return false
        }
        if (TextUtils.indexOf(email, '@') == -1) {
            return false
        }
        if (email.length > 30) {
            return false
        }
        if (email.endsWith(".")) {
            return false
        }
        if (TextUtils.indexOf(email, "..") != -1) {
            return false
        }
        val check = "^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$"
        val regex = Pattern.compile(check, Pattern.CASE_INSENSITIVE)
        val matcher = regex.matcher(email)
        return matcher.matches()
    }

    /**
     * 验证身份证号
     */
    fun isCardValidable(id: String?): Boolean {
        // Needs 18 characters: two digits from 1 to 9, four digits, a year beginning 19 or 20,
        // month 01 to 12, day 01 to 31, three digits, then a digit or a lowercase x. An uppercase
        // X does not match.
        val filter = "[1-9]{2}[0-9]{4}(19|20)[0-9]{2}((0[1-9]{1})|(1[0-2]{1}))((0[1-9]{1})|([1-2]{1}[0-9]{1}|(3[0-1]{1})))[0-9]{3}[0-9x]{1}"
        return id != null && Pattern.compile(filter).matcher(id).matches()
    }

    /**
     * 验证密码
     *
     * @param password 密码
     * @return 数字 字母 特殊符号 至少是两种
     */
    fun isValidPassword(password: String): Boolean {
        //过滤特殊符号后为空则不合法
        val stripped = password.replace("[`\\-\\=\\[\\];',./~!@#\$%^&*()_\\+{}|:\"<>?]".toRegex(), "")
        // A password made only of the listed symbols strips to empty and is rejected before the
        // pattern check.
        if (TextUtils.isEmpty(stripped)) {
            return false
        }
        /**
         * 数字 字母U&特殊符号 只要满足两个条件之一...
         */
        val filter = "^([0-9]+)([a-zA-Z]+)|^([0-9]+)([`\\-\\=\\[\\];',./~!@#\$%^&*()_\\+{}|:\"<>?]+)|^([`\\-\\=\\[\\];',./~!@#\$%^&*()_\\+{}|:\"<>?]+)([0-9]+)|^([`\\-\\=\\[\\];',./~!@#\$%^&*()_\\+{}|:\"<>?]+)([a-zA-Z]+)|^([a-zA-Z]+)([0-9]+)|^([a-zA-Z]+)([`\\-\\=\\[\\];',./~!@#\$%^&*()_\\+{}|:\"<>?]+)"
        // find with every branch anchored at ^ only inspects how the password begins: it must open
        // with a run of one character class directly followed by another, e.g. "12ab" passes and
        // "a1" passes.
        val regex = Pattern.compile(filter)
        val matcher = regex.matcher(password)
        return matcher.find()
    }

    /**
     * @return 金额精确小数点就两位，如果多的不进行四舍五入
     */
    fun getMoneyFormat(d: Double): Double {
        // DOWN rounds toward zero, so 1.239 gives 1.23 and -1.239 gives -1.23.
        val b = BigDecimal.valueOf(d)
        // 需要什么模式直接传递进行
        return b.setScale(2, RoundingMode.DOWN).toDouble()
    }

    fun getMoneyFormatNew(d: Double): String {
        // Always prints two decimals with half-up rounding, e.g. 1.2 gives "1.20" and 0.125 gives
        // "0.13".
        val df = DecimalFormat("0.00")
        //设置保留位数
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(d)

    }

    /**
     * @return 保留一位小数，四舍五入
     */
    fun keepDecimalPlaces2(d: Double): String {
        // 0.25 gives "0.3" and 2 gives "2.0".
        val df = DecimalFormat("0.0")
        //设置保留位数
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(d)
    }

    fun doubleTrans(d: Double): String {
        var result = ""
        // Whole values drop the fraction, so 3.0 gives "3" while 3.5 keeps "3.5".
        if (d % 1.0 == 0.0) {
            result = d.toLong().toString()
        } else {
            result = d.toString()
        }
        return result
    }

    fun rvZeroAndDot(s: String): String {
        var s = s
        if (s.isEmpty()) {
            return ""
        }
        // Trimming happens only when a dot follows at least one character: "1.500" becomes "1.5"
        // and "2.0" becomes "2", while "100" is left alone.
        if (s.indexOf(".") > 0) {
            s = s.replace("0+?$".toRegex(), "")//去掉多余的0
            s = s.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
        }
        return s
    }

    /**
     * 获取double
     */
    fun getDouble(format: String): Double {
        var dou = 0.0
        try {
            // Any text that is not a number yields 0.0, so a real 0 and a failed parse look the
            // same.
            dou = java.lang.Double.parseDouble(format)
        } catch (e: NumberFormatException) {
            dou = 0.0
        }

        return dou
    }

    /**
     * 判断是否是数字类型
     */
    fun isNumeric(value: String?): Boolean {
        // The pattern allows zero digits, so an empty string counts as numeric; null returns
        // false.
        val pattern = Pattern.compile("[0-9]*")
        val isNum = pattern.matcher(value ?: return false)
        return isNum.matches()
    }

    /**
     * 获取一个六位的随机数
     */
    fun getRandomNum(): String {
        // Math.random lies in [0, 1), so the product lies in [100000, 1000000) and always has six
        // digits.
        return ((Math.random() * 9 + 1) * 100000).toInt().toString()
    }
    fun getCalendar(dateStr :String?):Calendar{
        // A parsed date sets the calendar to midnight of that day in the default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd")

        var d : Date? = null;
        try {
            // When parsing fails, or there is no date, the calendar stays at the current time
            // rather than signalling the error.
            d = sdf.parse(dateStr ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val calendar = Calendar.getInstance()

        if (d != null) {
            calendar.setTime(d)
        }
        return calendar
    }


    /**
     * Callbacks that receive the dialog whose button was pressed.
     */
    interface OnDialogPositiveListener {
        fun onClick(dialog: DialogInterface)
    }

    interface onDialogCancelListener {
        fun onClick(dialog: DialogInterface)
    }

    /**
     * 获取当前版本号
     */
    val version: String
        get() {
            // Stays "Unknown" when the package lookup throws or the version name is empty.
            var versionName = "Unknown"
            val context = MyApp.INSTANCE.applicationContext
            try {
                val packageManager = context.packageManager

                val appInfo = packageManager.getPackageInfo(
                    context.packageName, 0)
                if (appInfo != null && !TextUtils.isEmpty(appInfo.versionName)) {
                    versionName = appInfo.versionName
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return versionName
        }

    /**
     * 获取网址域名
     */
    fun getDomain(url: String): String {
        if (!isUrl(url)) {
            return ""
        }
        val strLen = url.length
        var slashCharacterCount = 0
        var firstSlash = 0
        var secondSlash = 0
        if (strLen > 0) {
            var position = 0
            var code: Char
            while (true) {
                val i = position + 1
                code = url[position]
                if (code == '/') {
                    slashCharacterCount++
                    if (slashCharacterCount == 2) {
                        firstSlash = position
                    } else if (slashCharacterCount == 3) {
                        secondSlash = position
                    }
                }
                if (i >= strLen) {
                    break
                }
                position = i
            }
        }
        // 没有路径部分时，域名一直到末尾
        if (secondSlash == 0) {
            secondSlash = strLen
        }
        return url.substring(firstSlash + 1, secondSlash)
    }

    /**
     * 验证是否是链接
     */
    fun isUrl(str: String): Boolean {
        // A match against either pattern is enough. The first takes a host ending in a dot and two
        // or three letters, with an optional port and path. The second takes four dotted numbers,
        // each 0 to 255, with the last one nonzero, and an optional port but no path.
        if (str.length == 0) {
            return false
        }
        val httpStr = "^(http|https|ftp)\\://[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,3}(:[a-zA-Z0-9]*)?/?([a-zA-Z0-9\\-\\._\\?\\,\\'/\\\\\\+&%\\$#\\=~])*$"
        val urlPattern = Pattern.compile(httpStr)
        val ipStr = "^(http|https|ftp)\\://((0|(?:[1-9]\\d{0,1})|(?:1\\d{2})|(?:2[0-4]\\d)|(?:25[0-5]))\\.){3}((?:[1-9]\\d{0,1})|(?:1\\d{2})|(?:2[0-4]\\d)|(?:25[0-5]))(:\\d{2,5})?$"
        val ipPattern = Pattern.compile(ipStr)
        val urlFlag = urlPattern.matcher(str).matches()
        val ipFlag = ipPattern.matcher(str).matches()
        return urlFlag || ipFlag
    }

    /**
     * 获取数组指定位置的字符串，为空或越界时返回空串
     */
    fun getArrString(str: Array<String>, index: Int): String {
        // A negative index is also out of range and returns an empty string.
        try {
            val item = str[index]
            if (item != null && item.length != 0) {
                return item
            }

        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     * 目前只兼容格式相同的且与点号小数的版本号，譬如8.9.8.1版本，多个小数点也能识别；首部含有"v"的目前无法适配
     * @param currentVersion 前版本
     * @param newVersion 后版本
     */
    @Throws(Exception::class)
    fun compareVersion(currentVersion: String?, newVersion: String?): Int {
        if (currentVersion == null || newVersion == null) {
            throw Exception("compareVersion error:illegal params.")
        }
        // Each single-character part gets a leading "0" so that parts of equal length compare as
        // text.
        val oldVersions = currentVersion.split(".").toTypedArray()
        for (i in oldVersions.indices) {
            if (oldVersions[i].length == 1) {
                oldVersions[i] = "0" + oldVersions[i]
            }
        }
        val newVersions = newVersion.split(".").toTypedArray()
        for (i in newVersions.indices) {
            if (newVersions[i].length == 1) {
                newVersions[i] = "0" + newVersions[i]
            }
        }
        val minLength = Math.min(oldVersions.size, newVersions.size)
        var res = 0
        for (i in 0 until minLength) {
            val oldPart = oldVersions[i]
            val newPart = newVersions[i]
            // A longer part wins first; parts of equal length are then compared character by
            // character. "1.10" against "1.9" becomes "10" against "09", which is positive.
            val diff = oldPart.length - newPart.length
            if (diff != 0) {
                res = diff
                break
            }
            res = oldPart.compareTo(newPart)
            if (res != 0) {
                break
            }
        }
        // When all shared parts match, the version with more parts is larger, so "1.2" against
        // "1.2.0" gives -1.
        return if (res != 0) res else oldVersions.size - newVersions.size
    }


    /**
     * 复制 到粘贴板
     */
    fun copyToClipboard(copyInfo: String?) {
        val cm = MyApp.INSTANCE
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip's label is "text", and a confirmation toast is shown after the clip is set.
        val mClipData = ClipData.newPlainText("text", copyInfo)
        cm.setPrimaryClip(mClipData)

        Toast.makeText(MyApp.INSTANCE, "已复制到粘贴板", Toast.LENGTH_SHORT).show()
    }
}
