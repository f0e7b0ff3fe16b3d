package com.billing;

import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the WeChat billing service. No payment can be made here: every order is answered
 * unpaid. Only a test may set paid.
 */
public class Billing {

    public interface Callback {
        void onResult(String[] answer);
    }

    public static boolean paid = false;

    private static Callback pending = null;
    private static String pendingPayNo = null;

    /**
     * Sends the order (price, payNo, payChannel, notifyUrl, title) and answers it through
     * handleAnswer, as the billing service's answer would come.
     */
    public static void pay(Bundle order, Callback callback) {
        pending = callback;
        pendingPayNo = order.getString("payNo");
        handleAnswer(new Intent().putExtra("errCode", paid ? 0 : -2));
    }

    /**
     * Hands the billing service's answer to the waiting order as {"1" paid or "0" not, payNo}.
     */
    public static void handleAnswer(Intent answer) {
        Callback callback = pending;
        if (callback != null) {
            pending = null;
            String result = answer.getIntExtra("errCode", -1) == 0 ? "1" : "0";
            callback.onResult(new String[]{result, pendingPayNo});
        }
    }
}
