package unnamed;

import androidx.fragment.app.Fragment;

/**
 * An activity that shows one quote in several content fragments: it hands out the quote and keeps
 * the fragments that registered while they are attached.
 */
public interface QuoteHost {
    Quote2 getQuote();

    void registerFragment(Fragment fragment);

    void unregisterFragment(Fragment fragment);
}
