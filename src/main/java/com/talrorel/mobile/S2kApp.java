package com.talrorel.mobile;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.SummaryInfo;

/**
 * Holds the current account and its order summary between screens (see S2kUtility) and sets up
 * the image loader the screens use.
 */
public class S2kApp extends Application {
    private Account account;
    private SummaryInfo summaryInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public SummaryInfo getSummaryInfo() {
        return summaryInfo;
    }

    public void setSummaryInfo(SummaryInfo summaryInfo) {
        this.summaryInfo = summaryInfo;
    }
}
