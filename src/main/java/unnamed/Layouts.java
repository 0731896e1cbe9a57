package unnamed;

import com.veldefen.stocks.R;

/**
 * Layout resources by the names that the purchase, news and transaction screens inflate them under:
 * each field points at R.layout.
 */
public final class Layouts {
    public static final int activity_purchase = R.layout.activity_purchase;
    public static final int managed_product_item = R.layout.managed_product_item;
    public static final int editNewsProviderActivity = R.layout.edit_news_provider_activity;
    public static final int newsListItem = R.layout.celtick_news_list_item;
    public static final int transaction_dialog = R.layout.transaction_dialog;

    private Layouts() {
    }
}
