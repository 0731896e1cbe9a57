/*
 * Shows a two-currency converter. The constructor runs createView, which inflates and styles the
 * flags, codes, rate and result views and wires their listeners through bindListeners.
 * setWorkspace then creates a rate subscription that merges its updates into the shared RateTable,
 * loads the saved currency pair and refreshes the fields. Typing an amount, swapping and picking a
 * currency all end in refreshFields or updateConversion, which read fromCurrency, toCurrency and
 * rates. onPause stops the rate timer and writes the pair back to preferences, and setRates must
 * come before the first refresh because every conversion goes through rates.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Currency converter view showing the rate between two currencies and the converted amount.
 */
public class CurrencyConverterView
{
    /**
     * The host activity, cast to BaseActivity throughout to reach the application instance and the
     * fragment manager, so it must be one.
     */
    public Context context;

    public View rootView;

    /**
     * Rate table read by every conversion; assigned only by setRates and updated in place by the
     * subscription callback.
     */
    public RateTable rates;

    /**
     * Codes of the current pair; null until loadPreferences or a picker selection sets them, and
     * written back by savePreferences.
     */
    public String fromCurrency;
    public String toCurrency;

    /**
     * Created by the first setWorkspace call with a non-null workspace and reused by later calls;
     * startRateUpdates needs it to exist.
     */
    public RateConverter rateSubscription;

    public EditText amountInput;
    public TextView resultLabel;
    public TextView fromCodeLabel;
    public TextView toCodeLabel;
    public TextView rateLabel;
    public ImageView fromFlag;
    public ImageView toFlag;
    public ImageView toFlagButton;

    /**
     * Builds the view tree at once, so the activity must already be able to supply its chart style
     * and layout inflater.
     */
    public CurrencyConverterView(Activity activity)
    {
        context = activity;
        rootView = createView();
    }

    public final void loadPreferences()
    {
        // A pair already set in this instance is kept, so a later setWorkspace call does not reset
        // it to the stored one.
        if (fromCurrency != null && toCurrency != null)
        {
            return;
        }

        UserAccount uai = ((BaseActivity)context).getAppInstance().getCurrentSession().getSettings();
        SharedPreferences prefs =  UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, uai);
        // With nothing saved, the pair defaults to EUR to USD.
        fromCurrency = prefs.getString("FROM_CURR", "EUR");
        toCurrency = prefs.getString("TO_CURR", "USD");
    }

    public final void bindListeners(ImageView fromFlagImg, final TextView fromCurrencyTxt,
                               ImageView swap, ImageView toFlagImg, final TextView toCurrencyTxt,
                               TextView rateTxt, EditText input, TextView resultTxt)
    {
        //Input listener
        input.addTextChangedListener(new TextWatcher() {
            // Recomputes after every edit, so the result always follows the whole current text.
            @Override
            public void afterTextChanged(Editable arg0)
            {
                String value = arg0.toString();
                updateConversion(value);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }
        });

        //Swap currencies
        swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View s)
            {
                // The old to-currency is saved first; without it both sides would end up holding
                // the from-currency.
                String to = toCurrencyOf(CurrencyConverterView.this);
                assignToCurrency(CurrencyConverterView.this, fromCurrencyOf(CurrencyConverterView.this));
                assignFromCurrency(CurrencyConverterView.this, to);
                // Refreshes labels, flags and the converted amount; unlike a picker selection, the
                // swap schedules no rate update.
                refreshViews(CurrencyConverterView.this);
            }
        });

        //Change "to currency"
        final View.OnClickListener showToCurrencies = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The Intent only packs the current pair under FROM_TO_CURR; its extras Bundle is
                // what the dialog receives.
                Intent intent = new Intent();
                intent.putExtra(
                        "FROM_TO_CURR",
                        new String[]
                                {
                                fromCurrencyOf(CurrencyConverterView.this),
                                toCurrencyOf(CurrencyConverterView.this)
                                });
                // Type 1 opens the picker for the to side; onCurrencyPicked treats type 1 as a new
                // to-currency.
                ConverterCurrencyPickerDialog dialog =
                        new ConverterCurrencyPickerDialog(
                                contextOf(CurrencyConverterView.this),
                                intent.getExtras(),
                                1);
                dialog.show(
                        ((BaseActivity) contextOf(CurrencyConverterView.this)).getSupportFragmentManager(),
                        "EditInstrumentsDialog");
                // The type the dialog reports back decides which side onCurrencyPicked changes.
                dialog.setListener(new ConverterCurrencyPickerDialog.OnSelectionListener() {
                    @Override
                    public void onSelected(String run, ArrayList selected, int type) {
                        onCurrencyPicked(type, run);
                    }
                });
            }
        };

        //Change "from currency"
        final View.OnClickListener showFromCurrencies = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra(
                        "FROM_TO_CURR",
                        new String[]
                                {
                                fromCurrencyOf(CurrencyConverterView.this),
                                toCurrencyOf(CurrencyConverterView.this)
                                });
                // Type 2 opens the picker for the from side, matching case 2 in onCurrencyPicked.
                ConverterCurrencyPickerDialog dialog =
                        new ConverterCurrencyPickerDialog(
                                contextOf(CurrencyConverterView.this),
                                intent.getExtras(),
                                2);
                dialog.show(
                        ((BaseActivity) contextOf(CurrencyConverterView.this)).getSupportFragmentManager(),
                        "ChangeCurrencyDialog");
                dialog.setListener(new ConverterCurrencyPickerDialog.OnSelectionListener() {
                    @Override
                    public void onSelected(String run, ArrayList selected, int type) {
                        onCurrencyPicked(type, run);
                    }
                });
            }
        };
        // On each side, the code label and the flag open the same picker.
        fromCurrencyTxt.setOnClickListener(showFromCurrencies);
        fromFlagImg.setOnClickListener(showFromCurrencies);
        toCurrencyTxt.setOnClickListener(showToCurrencies);
        toFlagImg.setOnClickListener(showToCurrencies);
    }

    /**
     * Inflates and sets up the converter views.
     */
    public View createView()
    {
        // Chart style colours tint the swap and expand icons and their ripple backgrounds.
        ChartStyle cfg = ((BaseActivity)context).getAppInstance().getChartStyle();
        LayoutInflater inflater =
            ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated without a parent, so the caller must attach rootView itself.
        rootView = inflater.inflate(ResourceIds4.currencyConverter, null);

        // From currency Flag
        final int fromResourceId = AbstractBaseApplication.resources.getIdentifier("us", "drawable", context.getPackageName());
        // The first flags come from fixed drawable names; refreshFields later replaces them with
        // flagDrawableFor of the current codes.
        final Drawable fromResourceDrawable = AbstractBaseApplication.resources.getDrawable(fromResourceId);
        fromFlag = (ImageView)rootView.findViewById(ViewIds.fromCurrencyFlag);
        fromFlag.setImageDrawable(fromResourceDrawable);
        fromFlag.setAdjustViewBounds(true);
        fromCodeLabel = (TextView) rootView.findViewById(ViewIds.fromCurrencyCode);
        ViewStyles.applyDefaultStyle(fromCodeLabel);
        // Text size scales with the density factor: a density of 2 gives 16.
        fromCodeLabel.setTextSize(AbstractBaseApplication.density * 8);
        fromCodeLabel.setText(getFromCurrency());

        // Swap
        final ImageView inverseIm = (ImageView)rootView.findViewById(ViewIds.swapCurrencies);

        Drawable swapDrawable = DrawableUtils.createTintedDrawable(ResourceIds2.swapIcon, cfg.getIndicatorStyle().getIconColor());
        inverseIm.setImageDrawable(swapDrawable);
        final Drawable rippleBackgroundInvert =
            DrawableUtils.createRippleDrawable(
                cfg.getUpColorDefault(), cfg.getIndicatorStyle().getPressedColor());
        inverseIm.setBackground(rippleBackgroundInvert);
        inverseIm.setAdjustViewBounds(true);

        // To currency Flag
        final int toResourceId =  AbstractBaseApplication.resources.getIdentifier("be", "drawable", context.getPackageName());
        final Drawable toResourceDrawable = AbstractBaseApplication.resources.getDrawable(toResourceId);
        toFlag = (ImageView)rootView.findViewById(ViewIds.toCurrencyFlag);
        toFlag.setImageDrawable(toResourceDrawable);
        toFlag.setAdjustViewBounds(true);
        toCodeLabel = (TextView) rootView.findViewById(ViewIds.toCurrencyCode);
        ViewStyles.applyDefaultStyle(toCodeLabel);
        toCodeLabel.setTextSize(AbstractBaseApplication.density * 8);
        toCodeLabel.setText(getToCurrency());

        rateLabel = (TextView) rootView.findViewById(ViewIds.exchangeRate);
        ViewStyles.applyDefaultTheme(rateLabel);

        amountInput = (EditText) rootView.findViewById(ViewIds.amountInput);
        // Themed here; the numeric raw input type set next only changes the keyboard, so
        // updateConversion must still handle text that does not parse.
        ViewStyles.applyDefaultTheme(amountInput);

        // Make the input numeric.
        amountInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        toFlagButton = (ImageView)rootView.findViewById(ViewIds.toCurrencyExpand);
        Drawable expandDrawable = DrawableUtils.createTintedDrawable(ResourceIds2.expandIcon, cfg.getIndicatorStyle().getIconColor());
        toFlagButton.setImageDrawable(expandDrawable);
        final Drawable rippleBackgroundExpand =
            DrawableUtils.createRippleDrawable(
                cfg.getUpColorDefault(), cfg.getIndicatorStyle().getPressedColor());
        toFlagButton.setBackground(rippleBackgroundExpand);

        resultLabel = (TextView) rootView.findViewById(ViewIds.conversionResult);
        ViewStyles.applyDefaultStyle(resultLabel);
        // Tablets get larger result text: with a density of 2, 18 instead of 10.
        if (AbstractBaseApplication.isTablet)
        {
            resultLabel.setTextSize(AbstractBaseApplication.density * 9);
        }
        else
        {
            resultLabel.setTextSize(AbstractBaseApplication.density * 5);
        }

        //bind listeners to GUI
        bindListeners(
            fromFlag,
            fromCodeLabel,
            inverseIm,
            toFlag,
            toCodeLabel,
            rateLabel,
            amountInput,
            resultLabel);

        return rootView;
    }

    /**
     * Sets the workspace
     *
     * @param workspace
     *     Workspace
     */
    public void setWorkspace(Workspace workspace)
    {
        // A null workspace changes nothing, including an earlier subscription.
        if (workspace != null)
        {
            final AbstractBaseApplication app = ((BaseActivity)context).getAppInstance();
            // After this block the order is: load rates, load the pair, colour and refresh the
            // views, then schedule an update; scheduling needs the pair loaded, and refreshing
            // needs rates set.
            if (rateSubscription == null)
            {
                rateSubscription = new RateConverter(StudyEngine.getInstance(), workspace)
                {
                    @Override
                    public void onRatesUpdated(
                        Map rates,
                        String version,
                        Map timePeriodsLastVersions)
                    {
                        // A null map is dropped before any version or time-period bookkeeping.
                        if (rates == null)
                        {
                            return;
                        }
                        // Rates are merged when no numeric version comes with them, or when the
                        // incoming version is at least the stored one: with 5 stored, "7" or "5"
                        // merges and "3" is ignored.
                        if (version == null
                            || "N/A".equals(version)
                            || ratesOf(CurrencyConverterView.this).getVersion() <= Long.valueOf(version))
                        {
                            ratesOf(CurrencyConverterView.this).putRates(rates);
                        }
                        // The version is stored only when it is numeric and the rates above were
                        // taken.
                        if (version != null && !"N/A".equals(version)
                            && ratesOf(CurrencyConverterView.this).getVersion() <= Long.valueOf(version))
                        {
                            ratesOf(CurrencyConverterView.this).setVersion(Long.valueOf(version));
                        }
                        // Time-period versions are stored whenever they are present, whether or
                        // not the rates were taken.
                        if (timePeriodsLastVersions != null)
                        {
                            ratesOf(CurrencyConverterView.this).setTimePeriodVersions(timePeriodsLastVersions);
                        }

                        // The refresh is posted to the application's message handler, not run
                        // inside the callback, because it updates views.
                        app.getMessageHandler()
                            .post(new Runnable() {
                                @Override
                                public void run()
                                {
                                        refreshViews(CurrencyConverterView.this);
                                }
                            });
                    }
                };
            }

            //Start rates subscription
            startRateUpdates();

            //Load user from/to currencies
            loadPreferences();

            //Change text color
            applyTextColors();

            //Refresh labels, flags and conversion
            refreshFields();

            //Schedule rate update
            rateSubscription.scheduleRateUpdate(fromCurrency, toCurrency);
        }
    }

    /**
     * modal 1 replaces the to-currency and 2 the from-currency; any other value, or a null
     * currency, changes nothing. Each change refreshes the fields and asks for rates for the new
     * pair.
     */
    public void onCurrencyPicked(int modal, String currency)
    {
        switch (modal)
        {
            case 1:
                if (currency != null)
                {
                    toCurrency = currency;
                    refreshFields();
                    rateSubscription.scheduleRateUpdate(fromCurrency, toCurrency);
                }
                break;
            case 2:
                if (currency != null)
                {
                    fromCurrency = currency;
                    refreshFields();
                    rateSubscription.scheduleRateUpdate(fromCurrency, toCurrency);
                }
                break;
        }
    }

    /**
     * Hands the conversion of the current pair to the rate table.
     */
    public final double convertRate(double value)
    {
        return rates.convert(getFromCurrency(), getToCurrency(), value);
    }

    public final void updateConversion(String value)
    {
        // US locale with at most five fraction digits: 1234.5 shows as "1,234.5" and 1.0845372 as
        // "1.08454".
        final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(5);
        // Starts at 1, so text that does not parse, such as ".", is converted as one unit.
        double d = 1;
        try
        {
            d = Double.parseDouble(value);
        }
        catch (Exception e)
        {
            // ignore
        }

        // The rate line always shows one unit of the from-currency, e.g. "1 EUR = 1.08454 USD".
        String currentRate = formatter.format(convertRate(1));
        rateLabel.setText("1 " + getFromCurrency() + " = " + currentRate + " " + getToCurrency());
        String conv = formatter.format(convertRate(d));
        // An empty field shows 0, not the one-unit default that d would give.
        if (!value.isEmpty())
        {
            resultLabel.setText(conv + " " + getToCurrency());
        }
        else
        {
            resultLabel.setText("0 " + getToCurrency());
        }
    }

    /**
     * Stops the rate timer if a subscription exists, then saves the pair for the next
     * loadPreferences.
     */
    public void onPause()
    {
        stopRateUpdates();
        savePreferences();
    }

    public final void savePreferences()
    {
        UserAccount uai = ((BaseActivity)context).getAppInstance().getCurrentSession().getSettings();
        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, uai);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TO_CURR", toCurrency);
        editor.putString("FROM_CURR", fromCurrency);
        // commit writes synchronously, so the pair is stored before onPause returns.
        editor.commit();
    }

    public final void applyTextColors()
    {
        ChartStyle cfg = ((BaseActivity)context).getAppInstance().getChartStyle();
        // All five views take the same colour from the chart style.
        fromCodeLabel.setTextColor(cfg.getSizeConfigA());
        toCodeLabel.setTextColor(cfg.getSizeConfigA());
        rateLabel.setTextColor(cfg.getSizeConfigA());
        amountInput.setTextColor(cfg.getSizeConfigA());
        resultLabel.setTextColor(cfg.getSizeConfigA());
    }

    /**
     * Sets the labels first, then converts whatever amount is in the field, then swaps in the
     * flags for the new codes.
     */
    public final void refreshFields()
    {
        fromCodeLabel.setText(fromCurrency);
        toCodeLabel.setText(toCurrency);
        updateConversion(amountInput.getText().toString());
        Drawable fromDrawable = flagDrawableFor(fromCurrency);
        fromFlag.setImageDrawable(fromDrawable);
        Drawable toDrawable = flagDrawableFor(toCurrency);
        toFlag.setImageDrawable(toDrawable);
    }

    /**
     * Builds a drawable name from the code: for "USD" it tries "us" first and, when getIdentifier
     * returns 0, tries "sd". Returns null if neither exists, which clears the ImageView. Needs at
     * least two characters, or three when the first lookup misses.
     */
    public static Drawable flagDrawableFor(String currency)
    {
        int id =
            AbstractBaseApplication.resources.getIdentifier(
                currency.substring(0, 2).toLowerCase(),
                "drawable",
                AbstractBaseApplication.appContext.getPackageName());
        if (id == 0)
        {
            id =
                AbstractBaseApplication.resources.getIdentifier(
                    currency.substring(1, 3).toLowerCase(),
                    "drawable",
                    AbstractBaseApplication.appContext.getPackageName());
        }

        if (id == 0)
        {
            return null;
        }
        else
        {
            return AbstractBaseApplication.resources.getDrawable(id);
        }
    }

    /**
     * These static setters and getters let the anonymous listeners reach fields through
     * CurrencyConverterView.this.
     */
    public static void assignFromCurrency(CurrencyConverterView the, String run)
    {
        the.fromCurrency = run;
    }

    public static void assignToCurrency(CurrencyConverterView the, String run)
    {
        the.toCurrency = run;
    }

    public static Context contextOf(CurrencyConverterView the)
    {
        return the.context;
    }

    public static void refreshViews(CurrencyConverterView the)
    {
        the.refreshFields();
    }

    /**
     * Must be called before setWorkspace or any edit, since every conversion reads this table
     * directly.
     */
    public void setRates(RateTable r)
    {
        this.rates = r;
    }

    public View getRootView()
    {
        return this.rootView;
    }

    public String getFromCurrency()
    {
        return this.fromCurrency;
    }

    public String getToCurrency()
    {
        return this.toCurrency;
    }

    /**
     * Same effect as typing arg1 into the amount field.
     */
    public static void applyAmount(CurrencyConverterView the, String arg1)
    {
        the.updateConversion(arg1);
    }

    public static RateTable ratesOf(CurrencyConverterView obj)
    {
        return obj.rates;
    }

    public static String fromCurrencyOf(CurrencyConverterView obj)
    {
        return obj.fromCurrency;
    }

    public static String toCurrencyOf(CurrencyConverterView obj)
    {
        return obj.toCurrency;
    }

    /**
     * Needs rateSubscription, so it works only after setWorkspace has created it; stopRateUpdates
     * accepts a missing one.
     */
    public final void startRateUpdates()
    {
        rateSubscription.loadRates();
    }

    public final void stopRateUpdates()
    {
        if (rateSubscription != null)
        {
            rateSubscription.stopTimer();
        }
    }
}
