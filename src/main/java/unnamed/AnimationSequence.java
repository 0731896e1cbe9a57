package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad settings of the app configuration (&lt;ads&gt;): how long and how many ads show, their
 * size, every how many rows one is placed (step), where they may appear (quote lists, news, small
 * banner), the interstitial time, and the ad packages (&lt;ad url=".."&gt;), which also serve as the
 * frames of the banner background animation.
 */
public class AnimationSequence {
    public int duration;
    public int show;
    public int height;
    public int width;
    public int step;
    public boolean quoteList;
    public boolean news;
    public boolean smallBanner;
    public int interstitialTime;
    public final List<AdPackage> ads = new ArrayList<AdPackage>();

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getShow() {
        return show;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    /**
     * Every how many rows an ad is placed.
     */
    public int getInterval() {
        return step;
    }

    /**
     * Ads are shown only when the configuration's "show" is positive.
     */
    public boolean isEnabled() {
        return show > 0;
    }

    public void setQuoteList(boolean quoteList) {
        this.quoteList = quoteList;
    }

    public boolean getQuoteList() {
        return quoteList;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public boolean getNews() {
        return news;
    }

    public void setSmallBanner(boolean smallBanner) {
        this.smallBanner = smallBanner;
    }

    public boolean getSmallBanner() {
        return smallBanner;
    }

    public void setInterstitialTime(int interstitialTime) {
        this.interstitialTime = interstitialTime;
    }

    public int getInterstitialTime() {
        return interstitialTime;
    }

    public void add(AdPackage ad) {
        ads.add(ad);
    }

    public List<AdPackage> getAds() {
        return ads;
    }

    public List<AdPackage> getPackages() {
        return ads;
    }
}
