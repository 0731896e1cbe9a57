/*
 * Contract for a panel backed by an Android View, covering its lifecycle, visibility, size,
 * progress, readiness and an AdEventListener adapter.
 */
package unnamed;

import android.view.View;

public interface PanelView {

    public void show();
    public void start();
    public void stop();
    public void setSize(int width, int height);

    public View getView() ;

    boolean isReady();

    void pause();

    void resume();

    void reset();

    void setAdapter(AdEventListener adapter);

    void setProgress(int progress);
     void hide();
}
