/*
 * Swipe hooks with empty bodies; callers override the ones they need.
 */
package com.pritanor.android.smartechappinbox.utility;

public class SMTSwipeControllerActions {

    public void onLeftSwiped(int position) {

    }


    public void onRightSwiped(int position) {

    }
}
