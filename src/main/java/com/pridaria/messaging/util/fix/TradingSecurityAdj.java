package com.pridaria.messaging.util.fix;

import com.pridaria.fix.PriceStream;
import com.pridaria.fix.TradingSecurity;

/**
 * A trading security carrying bid and ask adjustment values and an optional price stream.
 */
public class TradingSecurityAdj extends TradingSecurity {

    /**
     * Lower case only. isValidSymbol lower-cases each character before looking it up, so
     * upper-case letters also pass.
     */
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz"; //$NON-NLS-1$
    protected double mAskAdjustment;

    protected double mBidAdjustment;

    private PriceStream mPriceStream;

    public TradingSecurityAdj() {
        super();
    }

    /**
     * Copies all fields through fill. Adjustments and the price stream are taken only if pSecurity
     * is itself a TradingSecurityAdj.
     */
    public TradingSecurityAdj(TradingSecurity pSecurity) {
        this();
        this.fill(pSecurity);

    }

    /**
     * Basic symbol check: the first seven characters (where present) must form "XXX/YYY" with letters
     * (case-insensitive) around a slash; further characters are not checked.
     * 
     * @param pSymbol
     * 
     * @return true if the validity check passes otherwise false.
     */
    private boolean isValidSymbol(String pSymbol) {
        // Only positions that exist are checked, and nothing after index 6 is looked at. So "",
        // "EUR" and "EUR/USD.x" all pass, "EUR-USD" fails, and null fails.
        boolean valid = true;

        if (pSymbol == null) {
            valid = false;
        } else {
            for (int i = 0; i < pSymbol.length(); i++) {
                String src = String.valueOf(pSymbol.charAt(i)).toLowerCase();
                switch (i) {
                case 0:
                    // Once a position fails, the flag stays false even though the loop keeps
                    // running to the end.
                    if (ALPHABET.indexOf(src) == -1) {
                        valid = false;
                    }
                    break;
                case 1:
                    if (ALPHABET.indexOf(src) == -1) {
                        valid = false;
                    }
                    break;
                case 2:
                    if (ALPHABET.indexOf(src) == -1) {
                        valid = false;
                    }
                    break;
                case 3:
                    if ("/".indexOf(src) == -1) { //$NON-NLS-1$
                        valid = false;
                    }
                    break;
                case 4:
                    if (ALPHABET.indexOf(src) == -1) {
                        valid = false;
                    }
                    break;
                case 5:
                    if (ALPHABET.indexOf(src) == -1) {
                        valid = false;
                    }
                    break;
                case 6:
                    if (ALPHABET.indexOf(src) == -1) {
                        valid = false;
                    }
                    break;
                }
            }
        }

        return valid;
    }

    /**
     * Only non-zero adjustments and a non-null price stream are copied. A zero or null in the
     * source leaves this instance's current value in place, so fill can never clear them.
     */
    public void fill(TradingSecurity pInitial) {
        super.fill(pInitial);

        if (pInitial instanceof TradingSecurityAdj) {
            TradingSecurityAdj secAdj = (TradingSecurityAdj) pInitial;

            if (secAdj.getAskAdjustment() != 0) {
                this.mAskAdjustment = secAdj.getAskAdjustment();
            }

            if (secAdj.getBidAdjustment() != 0) {
                this.mBidAdjustment = secAdj.getBidAdjustment();
            }

            if (secAdj.getPriceStream() != null) {
                this.mPriceStream = secAdj.getPriceStream();
            }
        }
    }

    /**
     * Accessor method for the '{@link TradingSecurityAdj#mAskAdjustment}' member.
     * 
     * @return '{@link TradingSecurityAdj#mAskAdjustment}'
     */
    public double getAskAdjustment() {
        return mAskAdjustment;
    }

    /**
     * Accessor method for the '{@link TradingSecurityAdj#mBidAdjustment}' member.
     * 
     * @return '{@link TradingSecurityAdj#mBidAdjustment}'
     */
    public double getBidAdjustment() {
        return mBidAdjustment;
    }

    /**
     * Accessor method for the '{@link TradingSecurityAdj#mPriceStream}' member.
     * 
     * @return '{@link TradingSecurityAdj#mPriceStream}'
     */
    public PriceStream getPriceStream() {
        return mPriceStream;
    }

    /**
     * Checks the symbol (for forex securities), the precision and the currency of this instance.
     * 
     * @return true if the checks pass, otherwise false.
     */
    public boolean isValid() {
        boolean valid = true;

        // The first failing check decides the result. The symbol is checked only for forex
        // securities, and a precision of -1 always fails.
        if (isForex() && !isValidSymbol(mSymbol)) {
            valid = false;
        } else if (mFXCMSymPrecision == -1) {
            valid = false;
        } else if (mCurrency == null) {
            valid = false;
        }

        return valid;
    }

    /**
     * Accessor method for the '{@link TradingSecurityAdj#mAskAdjustment}' member.
     * 
     * @param pAskAdjustment
     *            '{@link TradingSecurityAdj#mAskAdjustment}'
     */
    public void setAskAdjustment(double pAskAdjustment) {
        mAskAdjustment = pAskAdjustment;
    }

    /**
     * Accessor method for the '{@link TradingSecurityAdj#mBidAdjustment}' member.
     * 
     * @param pBidAdjustment
     *            '{@link TradingSecurityAdj#mBidAdjustment}'
     */
    public void setBidAdjustment(double pBidAdjustment) {
        mBidAdjustment = pBidAdjustment;
    }

    /**
     * Accessor method for the '{@link TradingSecurityAdj#mPriceStream}' member.
     * 
     * @param pPriceStream
     *            '{@link TradingSecurityAdj#mPriceStream}'
     */
    public void setPriceStream(PriceStream pPriceStream) {
        mPriceStream = pPriceStream;
    }

    /**
     * The superclass text is wrapped in begin/end markers so it can be told apart from this
     * class's own fields.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("TradingSecurityAdj"); //$NON-NLS-1$
        buf.append(" --- begin superclass toString "); //$NON-NLS-1$
        buf.append(super.toString());
        buf.append(" --- end superclass toString "); //$NON-NLS-1$

        buf.append('{');
        buf.append("mAskAdjustment="); //$NON-NLS-1$
        buf.append(mAskAdjustment);
        buf.append(", mBidAdjustment="); //$NON-NLS-1$
        buf.append(mBidAdjustment);
        buf.append(", mPriceStream="); //$NON-NLS-1$
        buf.append(mPriceStream);
        buf.append('}');

        return buf.toString();
    }
}
