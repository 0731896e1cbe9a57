/*
 * Shows an order-book ladder for the selected quote by subscribing to a companion quote whose
 * symbol ends in _PB. onResult receives the main quote, resets state and resubscribes when the
 * quote object changes, and refreshes the centre row. Depth updates reach onQuoteUpdate through
 * the main-looper handler given to the stream handler; the first one counts the levels and builds
 * rows and cells, and later ones rewrite prices, sizes and running totals. Format widths only grow
 * until resetState, and any growth triggers a second pass so every cell uses the widened format.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.veldefen.core.config.user.quotelist.FullQuotePageDTO;
import com.veldefen.core.config.user.quotelist.FullQuoteRowDTO;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 展示市场深度盘口（买卖挂单）的 Fragment
 */
public class MarketDepthFragment extends QuoteListFragment {
	public Quote2 quote;
	public Quote2 pbQuote;
	/**
	 * Set when the fragment registers before any quote is known; the next onResult subscribes and
	 * clears it.
	 */
	public boolean pendingRefresh;
	public Integer depthLevels;
	/**
	 * These maxima, with maxPriceDecimals and maxIntegerDigits below, are the largest decimal
	 * counts and integer length seen since the last reset; they drive depthFormat and priceFormat
	 * and only increase between resets.
	 */
	public int maxDepthDecimals = 0;
	public int maxPriceDecimals = 0;
	public int maxIntegerDigits = 0;
	public DecimalFormat depthFormat = TradingUtils.getDecimalFormat(0);
	public DecimalFormat priceFormat = TradingUtils.getDecimalFormat(maxPriceDecimals);
	/**
	 * Running totals keyed by Integer config tag (3200+ or 4200+) holding formatted strings; cells
	 * with negative tags look them up by the negated tag.
	 */
	public HashMap cumulativeValues = new HashMap();
	/**
	 * Config tags per level, indexed by level and filled by buildRows; null until the first build.
	 */
	public int[] bidTags = null;
	public int[] askTags = null;
	/**
	 * Makes the 106 cell receive its text size and centring once after each reset or cell
	 * recollection.
	 */
	public boolean needsStyling = true;

	/**
	 * Bound to the main looper so quote messages are handled on the UI thread; only messages whose
	 * what is 1 are acted on.
	 */
	public Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Quote2 quote = (Quote2) msg.obj;
				onQuoteMessage(MarketDepthFragment.this, quote);
			}
		}
	};
	
	public static void onQuoteMessage(MarketDepthFragment instance, Quote2 quote) {
		instance.onQuoteUpdate(quote);
	}

	/**
	 * 计算深度层级数（取 ask 侧和 bid 侧的最大有效层数）
	 */
	public static int countDepthLevels(Quote2 quote, AbstractBaseApplication context) {
		int downCount;
		// Stops at the first "N/A" and counts the levels before it. "N/A" at level 3 gives 3, at
		// level 0 gives 0, and none in 10 levels gives 10.
		for (downCount = 0; downCount < 10; ++downCount) {
			short tag = (short)(4100 + downCount);
			String value = quote.getSource().labelOf(tag);
			if ("N/A".equals(value)) {
				break;
			}
		}
		
		int upCount;
		for (upCount = 0; upCount < 10; ++upCount) {
			short tag = (short)(3100 + upCount);
			String value = quote.getSource().labelOf(tag);
			if ("N/A".equals(value)) {
				break;
			}
		}
		
		// Returns the larger side count; 0 only when neither side has a level.
		return Math.max(downCount, upCount);
	}

	public MarketDepthFragment(boolean asOverlay, String tag, Workspace workspace) {
		super(asOverlay, tag, new FullQuotePageDTO("Market Depth"), workspace);
	}

	private void resetState() {
		maxPriceDecimals = 0;
		maxIntegerDigits = 0;
		maxDepthDecimals = 0;
		depthFormat = TradingUtils.getDecimalFormat(0);
		priceFormat = TradingUtils.getDecimalFormat(maxPriceDecimals);
		quotePage.getRows().clear();
		cumulativeValues.clear();
		depthLevels = null;
		needsStyling = true;
		pbQuote = null;
		pendingRefresh = false;
	}

	@Override
	public void registerWithHost() {
		super.registerWithHost();
		// 已有 quote 时立即订阅深度报价，否则留待下次刷新时订阅
		if (quote != null) {
			subscribeQuote();
		} else {
			pendingRefresh = true;
		}

	}

	@Override
	public void unregisterFromHost() {
		super.unregisterFromHost();
		// 取消深度报价订阅
		unsubscribeQuote();
	}

	/**
	 * 构建行（自上而下）：
	 * ask 侧行（4100 起，按层级倒序）→ 中间行（字段 106）→ bid 侧行（3100 起，按层级正序）。
	 * 每行包含价格字段、数量字段及其累计值（以负字段号标记）。
	 */
	public final void buildRows() {
		// Requires depthLevels set by initDepth. With 2 levels the rows run 4101, 4100, 106, 3100,
		// 3101, each side row listing its series tag, its config tag and the negated config tag,
		// e.g. 4101|4201|-4201.
		int askStart = depthLevels.intValue() - 1;
		
		// ask 侧：从高层级到低层级
		askTags = new int[depthLevels.intValue()];
		for (int i = askStart; i >= 0; i--) {
			FullQuoteRowDTO askRow = new FullQuoteRowDTO();
			short askSeriesTag = (short)(4100 + i);
			short askConfigTag = (short)(4200 + i);
			askRow.parseColumns(askSeriesTag + "|" + askConfigTag  + "|" + -askConfigTag, null);
			quotePage.getRows().add(askRow);
			askTags[i] = askConfigTag;
		}

		// 中间行：字段 106
		FullQuoteRowDTO headerRow = new FullQuoteRowDTO();
		headerRow.parseColumns((short) 106 + "", null);
		quotePage.getRows().add(headerRow);

		// bid 侧：从低层级到高层级
		bidTags = new int[depthLevels.intValue()];
		for (int i = 0; i < depthLevels.intValue(); i++) {
			short bidSeriesTag = (short)(3100 + i);
			short bidConfigTag = (short)(3200 + i);
			FullQuoteRowDTO bidRow = new FullQuoteRowDTO();
			bidRow.parseColumns(bidSeriesTag + "|" + bidConfigTag  + "|" + -bidConfigTag, null);
			quotePage.getRows().add(bidRow);
			bidTags[i] = bidConfigTag;
		}
	}

	public final int countDecimals(String value) {
		int dotPos = value.indexOf(".");
		// For example "12.345" gives 3 and "12" gives 0; counts above 10 are capped at 10.
		return (dotPos < 0) ? 0 : Math.min(value.length() - dotPos - 1, 10);
	}

	public final int getIntegerLength(String value) {
		int dotPos = value.indexOf(".");
		// For example "12.345" gives 2; a value without a dot counts every character, including
		// any sign.
		return (dotPos < 0) ? value.length() : dotPos;
	}

	public final boolean initDepth(Quote2 quote) {
		AbstractBaseApplication context = getApp();
		// Returning false leaves the rows empty, so onQuoteUpdate retries the setup on the next
		// update.
		if (context == null) {
			return false;
		} else {
			depthLevels = Integer.valueOf(countDepthLevels(quote, context));
			
			if (depthLevels.intValue() == 0) {
				return false; // 无深度数据
			}

			// Rows are built first, then the layout is rebuilt and cells collected, so the cells
			// match the new rows.
			buildRows();
			rebuildLayout();
			collectCells();
			return true;
		}
	}

	public final void updateCumulativeTotals(Quote2 quote) {
		// Cleared first so totals for tags from an earlier layout cannot linger.
		cumulativeValues.clear();
		accumulateSide(quote, bidTags);
		accumulateSide(quote, askTags);

	}

	/**
	 * Walks one side from level 0 outward, storing the running sum under each tag; an N/A level
	 * adds nothing but still records the total so far, so 5, N/A, 3 store 5, 5 and 8 formatted by
	 * priceFormat. A label that is neither N/A nor numeric makes parseDouble throw, and the
	 * exception leaves updateViews.
	 */
	public final void accumulateSide(Quote2 quote, int[] sideTags) {
		double cumulativeSum = 0.0D;
		for (int i = 0; i < sideTags.length; ++i) {
			int sideTag = sideTags[i];
			String series = quote.getSource().labelOf((short) sideTag);
			if ("N/A".equals(series)) {
				cumulativeValues.put(sideTag, priceFormat.format(cumulativeSum));
			} else {
				double value = Double.parseDouble(series);
				cumulativeValues.put(sideTag, priceFormat.format(cumulativeSum += value));
			}
		}
	}

	/**
	 * 订阅对应的 _PB 报价以获取市场深度数据
	 */
	public final void subscribeQuote() {
		// Cleared here so onResult does not subscribe a second time.
		pendingRefresh = false;
		// The _PB quote is built once per main quote; resetState nulls it so a new main quote gets
		// its own.
		if (pbQuote == null) {
			WorkspaceInstrument instrument = new WorkspaceInstrument(this.quote.getBasicQuote().getSymbol() + "_PB|" + quote.getBasicQuote().getMarket(), "", this.getPreferences().getLogger());
			pbQuote = new Quote2(instrument);
		}
		// uiHandler is the receiver handed to the stream handler for this subscription.
		this.getComponent().getStreamHandler().requestWorkspaceData(uiHandler, workspace.getBasicWorkspace(), Collections.singletonList(pbQuote));
	}

	/**
	 * 收到 _PB 报价的深度数据
	 */
	public final void onQuoteUpdate(Quote2 quote) {
		if (quote.getSource() == null) {
			return;
		}

		// Empty rows mark the first update since a reset: the ladder is built, the centre row
		// filled from the main quote, then the depth cells from this update.
		if (quotePage.getRows().isEmpty()) {
			if (!initDepth(quote)) {
				return; // 深度数据未就绪
			}
			updateViews(this.quote, false);
		}

		updateViews(quote, true);
	}

	/**
	 * 遍历行单元格并更新显示内容
	 * 
	 * @param quote   报价快照（可为 {@code null}）
	 * @param isPlus  报价是否来自 _PB 深度数据：
	 *                {@code true} — 更新价格、数量与累计列，格式位数变化时重新刷新
	 *                {@code false} — 只更新中间的 106 行
	 */
	public final void updateViews(Quote2 quote, boolean isPlus) {
		if (quote == null) {
			return;
		}
		if (quote.getSource() == null) {
			return;
		}
		// Depth updates are ignored until initDepth has found at least one level; centre-row
		// updates go ahead either way.
		if (this.depthLevels != null && this.depthLevels.intValue() == 0) {
			if (isPlus) {
				return;
			}
		}
		if (this.depthLevels == null) {
			if (isPlus) {
				return;
			}
		}

		// Recollected cells are fresh views, so the centre row is styled again.
		if (cells.isEmpty()) {
			collectCells();
			needsStyling = true;
		}

		boolean someBiggestChanged = false; // 格式位数变化时需要重新刷新
		
		if (isPlus) {
			updateCumulativeTotals(quote);
		}

		for (TextView cell : (List<TextView>) this.cells) {
			if (cell == null) {
				continue;
			}

			// Each cell's tag is a Short field number; its label is read from the quote being
			// applied.
			Short tag = (Short) cell.getTag();
			String rowValue = quote.getSource().labelOf(tag.shortValue());
			if (isPlus) {
				// The centre row belongs to the main quote and is skipped on depth updates.
				if (tag.shortValue() == 106) {
					continue;
				}

				if (tag.shortValue() < 0) {
					// Negating the short yields an int, which boxes to Integer and so matches the
					// map's keys.
					String cumulative = (String) cumulativeValues.get(-tag.shortValue());
					if (cumulative != null) {
						cell.setText(cumulative);
					} else {
						cell.setText("N/A");
					}
					continue;
				}

				// Levels 3100-3199 take the up colour and 4100-4199 the down colour; the colour is
				// set only when it differs from the current one.
				if (tag.shortValue() >= 3100 && tag.shortValue() <= 3199) {
					if (cell.getCurrentTextColor() != AppNavigation.getAppState().getCurrentUpColor()) {
						cell.setTextColor(AppNavigation.getAppState().getCurrentUpColor());
					}
				} else if (tag.shortValue() >= 4100 && tag.shortValue() <= 4199 && cell.getCurrentTextColor() != AppNavigation.getAppState().getCurrentDownColor()) {
					cell.setTextColor(AppNavigation.getAppState().getCurrentDownColor());
				}


				int decimalCount = this.countDecimals(rowValue);
				// Tags 3100-3199 and 4100-4199 use depthFormat, all others priceFormat; labels
				// that do not parse, such as N/A, are shown as received.
				if (tag.shortValue() >= 3100 && tag.shortValue() < 3200 || tag.shortValue() >= 4100 && tag.shortValue() < 4200) {
					if (decimalCount > this.maxDepthDecimals) {
						this.maxDepthDecimals = decimalCount;
						this.depthFormat = TradingUtils.getDecimalFormat(decimalCount);
						someBiggestChanged = true;
					}

						try {
							Double value = Double.valueOf(rowValue);
							cell.setText(this.depthFormat.format(value));
						} catch (NumberFormatException e) {
							e.printStackTrace();
							cell.setText(rowValue);
						}
				} else {

						try {
							Double value = Double.valueOf(rowValue);
							// One character is held in reserve, and decimals are cut so integer
							// and decimal digits fit: a cell fitting 8 characters gives 7, and
							// with 5 integer digits a 4-decimal value is cut to 2. A cell with no
							// width yet fits nothing, so decimals drop to 0.
							int available = this.countFittingChars(cell, rowValue) - 1;
							if (this.maxIntegerDigits + decimalCount > available) {
								decimalCount = available - this.maxIntegerDigits;
								if (decimalCount < 0) {
									decimalCount = 0;
								}
							}

							if (decimalCount > this.maxPriceDecimals) {
								this.maxPriceDecimals = decimalCount;
								this.priceFormat = (DecimalFormat) TradingUtils.getDecimalFormat(decimalCount).clone();
								someBiggestChanged = true;
							}

							cell.setText(this.priceFormat.format(value));
						} catch (NumberFormatException e) {
							e.printStackTrace();
							cell.setText(rowValue);
						}

					// Integer width is recorded after this cell is formatted, so it limits later
					// cells and the repeat pass.
					int integerLen = this.getIntegerLength(rowValue);
					if (integerLen > this.maxIntegerDigits) {
						this.maxIntegerDigits = integerLen;
						someBiggestChanged = true;
					}
				}
			} else if (tag.shortValue() == 106) {
				if (this.needsStyling) {
					cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
					cell.setGravity(Gravity.CENTER);
					this.needsStyling = false;
				}

					try {
						Double value = Double.valueOf(rowValue);
						cell.setText(this.depthFormat.format(value));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						cell.setText(rowValue);
					}
				break;
			}
		}

		// Repeats the pass so cells formatted before a maximum grew pick up the wider format; a
		// repeat over the same values finds no larger maxima, so it does not recurse again.
		if (someBiggestChanged) {
			updateViews(quote, isPlus);
		}
	}

	public void setQuote(Quote2 quote) {
		this.quote = quote;
	}

	public final void unsubscribeQuote() {
		this.pendingRefresh = false;
		if (this.pbQuote != null) {
			// Only a _PB quote that was built is unsubscribed, by its full key.
			this.getComponent().getStreamHandler().stopMonitoringSet(uiHandler, Collections.singleton(this.pbQuote.getBasicQuote().getFullKey()));
		}

	}

	/**
	 * 计算 refText 在 cell 当前宽度内可容纳的字符数
	 */
	public final int countFittingChars(TextView cell, String refText) {
		android.graphics.Paint paint = cell.getPaint();
		int cellWidth = cell.getWidth();
		// breakText counts how many leading characters of refText fit within the cell width.
		int fittingChars = paint.breakText(refText, true, (float) cellWidth, (float[]) null);
		return fittingChars;
	}

	@Override
	public void onResult(Quote2 quote) {
		// Quotes are compared by reference; a different object resets the ladder and moves the _PB
		// subscription to the new quote.
		if (quote != this.quote) {
			unsubscribeQuote();
			this.quote = quote;
			resetState();
			rebuildLayout();
			subscribeQuote();
		}

		// Covers registration that happened before any quote; a changed quote has already
		// subscribed and cleared the flag.
		if (this.pendingRefresh) {
			subscribeQuote();
		}

		// Refreshes only the centre row, from the main quote.
		updateViews(quote, false);
	}

	@Override
	public String getFragmentTag() {
		return AbstractBaseApplication.resources.getString(StringRes.market_depth);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops rows, totals, formats and the _PB quote along with the fragment.
		resetState();
	}

	@Override
	public void configureBuilder(ViewConfig configBuilder) {
		super.configureBuilder(configBuilder);
		configBuilder.setHeaderVisible(false);
		configBuilder.setScrollEnabled(false);
		configBuilder.setHeight(-2);
	}
}
