/*
 * Holds two unrelated static helpers. One turns a dialog into a full-width sheet anchored at the
 * bottom of the screen. The other converts loosely typed values into an int, falling back to a
 * default.
 */
package org.alrivo.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtil {
	/**
	 * Changes the dialog passed in and returns that same instance; the layout is inflated with no
	 * parent view.
	 */
	public static Dialog setBottomDialog(Dialog dialog,Context context,int layout) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		// A minimum width far larger than any screen makes the content stretch across the whole
		// window.
		view.setMinimumWidth(10000);// 设置最小宽度
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;// 新位置X坐标
		lp.y = -1000;// 新位置Y坐标
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

    final public static int getInt(Object obj) {
        return getInt(obj, 0);
    }

    /**
     * Numbers are truncated by intValue (3.9 gives 3), Booleans give 1 or 0, and a String[] uses
     * its first element. Null or any other type returns defaultValue.
     */
    final public static int getInt(Object obj, int defaultValue) {
        int result = defaultValue;

        if (obj != null) {
            if (obj instanceof Number) {
                Number number = (Number) obj;
                result = number.intValue();
            } else if (obj instanceof String) {
                String str = (String) obj;
                try {
                    int radix = 10;

                    // 支持 0x / 0o / 0b 前缀
                    if (str.length() > 2 && str.charAt(0) == '0') {
                        switch (str.charAt(1)) {
                            case 'x':
                            case 'X':
                                radix = 16;
                                break;
                            case 'o':
                            case 'O':
                                radix = 8;
                                break;
                            case 'b':
                            case 'B':
                                radix = 2;
                                break;

                        }
                        if (radix != 10) {
                            str = str.substring(2);
                        }
                    }

                    // A parse failure such as "12a", or a value too large for int such as
                    // "0xFFFFFFFF", is caught and leaves defaultValue.
                    result = Integer.parseInt(str, radix);
                } catch (Exception ignored) {
                }
            } else if (obj instanceof String[]) {
                String[] array = (String[]) obj;
                if (array.length > 0) {
                    // An empty array keeps defaultValue; otherwise the first element goes through
                    // the String rules.
                    result = getInt(array[0], defaultValue);
                }
            } else if (obj instanceof Boolean) {
                Boolean b = (Boolean) obj;
                result = b ? 1 : 0;
            }
        }

        return result;
    }

}
