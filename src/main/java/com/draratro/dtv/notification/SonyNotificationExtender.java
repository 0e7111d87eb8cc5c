/*
 * Carries three optional values, a priority, a category and a pop-up time, inside one nested
 * Bundle stored in a notification's extras under EXTRA_SONY_EXTENDER. The setters fill the fields
 * and extend writes them into a Notification.Builder. The Notification constructor reads them back
 * from a built notification.
 */
package com.draratro.dtv.notification;

import android.app.Notification;
import android.os.Bundle;

public class SonyNotificationExtender implements Notification.Extender {

    private static final String EXTRA_POPUP_TIME = "sony_popuptime";
    private static final String EXTRA_PRIORITY = "sony_priority";
    private static final String EXTRA_CATEGORY = "sony_category";

    public static final String EXTRA_SONY_EXTENDER = "com.draratro.dtv.EXTENSIONS";
    /**
     * Boxed so that null means never set, kept apart from 0, which is both EXTENDER_PRIORITY_LOW
     * and EXTENDER_POPUP_SHORT.
     */
    private Integer mPriority;
    private String mCategory;
    private Integer mPopUpTime;

    public static final int EXTENDER_PRIORITY_LOW = 0;
    public static final int EXTENDER_PRIORITY_HIGH = 2;

    public static final String EXTENDER_CATEGORY_IMPORTANT = "category_important";
    public static final String EXTENDER_CATEGORY_INTRODUCE = "category_introduce";
    public static final String EXTENDER_CATEGORY_PROMOTION = "category_promotion";
    public static final String EXTENDER_CATEGORY_TIPS = "category_tips";

    public static final int EXTENDER_POPUP_SHORT = 0;
    public static final int EXTENDER_POPUP_LONG = 1;





    public SonyNotificationExtender() {
    }

    public SonyNotificationExtender(Notification notification) {
        // With no extras or no nested bundle the constructor returns early and all three fields
        // stay null.
        Bundle extras = notification.extras == null ? null : notification.extras.getBundle(EXTRA_SONY_EXTENDER);

        if (extras == null) {
            return;
        }


        // Only an Integer entry is taken; a missing entry or one of another type leaves the field
        // null.
        Object priority = extras.get(EXTRA_PRIORITY);

        if (priority instanceof Integer) {
            mPriority = (Integer) priority;
        }

        mCategory = extras.getString(EXTRA_CATEGORY);

        Object popUpTime = extras.get(EXTRA_POPUP_TIME);

        if (popUpTime instanceof Integer) {
            mPopUpTime = (Integer) popUpTime;

        }
    }


    /**
     * Any int is stored without a range check, and returning this lets calls chain before extend.
     */
    public SonyNotificationExtender setPriority(int mPriority) {
        this.mPriority = mPriority;
        return this;
    }

    public Integer getPriority() {
        return mPriority;
    }


    public SonyNotificationExtender setCategory(String mCategory) {
        this.mCategory = mCategory;
        return this;
    }

    public String getCategory() {
        return mCategory;
    }

    public SonyNotificationExtender setPopUpTime(int mPopUpTime) {
        this.mPopUpTime = mPopUpTime;
        return this;
    }

    public Integer getPopUpTime() {
        return mPopUpTime;
    }


    @Override
    public Notification.Builder extend(Notification.Builder builder) {
        // A fresh Bundle holds only the non-null fields, and putBundle replaces any earlier nested
        // bundle under the same key. Example: after setPriority(EXTENDER_PRIORITY_HIGH) alone, the
        // bundle holds just the priority entry 2, and reading it back gives priority 2 with
        // category and pop-up time null.
        Bundle extras = new Bundle();

        if (mPriority != null) {
            extras.putInt(EXTRA_PRIORITY, mPriority);
        }

        if (mCategory != null) {
            extras.putString(EXTRA_CATEGORY, mCategory);
        }

        if (mPopUpTime != null) {
            extras.putInt(EXTRA_POPUP_TIME, mPopUpTime);
        }

        builder.getExtras().putBundle(EXTRA_SONY_EXTENDER, extras);
        return builder;

    }


}
