/*
 * Shows short toasts and classifies phone and code input as 0 valid, 1 malformed or 2 empty.
 */
package net.selbetec.ybel.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * @describe 提示和输入检查
 */
public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查手机号：0 正确，1 不是11位以1开头的手机号，2 为空
     */
    public static int checkUserName(String phone) {
        return check(phone, "1\\d{10}");
    }

    /**
     * 检查验证码：0 正确，1 不是4位数字，2 为空
     */
    public static int checkCode(String code) {
        return check(code, "\\d{4}");
    }

    /**
     * Emptiness is tested first, so null and "" give 2. matches needs the whole string to fit, so
     * "12345" against \d{4} gives 1.
     */
    private static int check(String text, String regex) {
        if (TextUtils.isEmpty(text)) {
            return 2;
        }
        return text.matches(regex) ? 0 : 1;
    }
}
