/*
 * Callback that receives a fragment together with its metadata when the fragment changes.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public interface FragmentCallback {

	void onFragmentChanged( Metadata pMetadata, Fragment pFragment );

}
