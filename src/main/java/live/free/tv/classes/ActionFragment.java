/*
 * Base fragment whose hook methods are all empty defaults for subclasses to override, with two
 * public listener fields and an active flag for callers to set.
 */
package live.free.tv.classes;

import androidx.fragment.app.Fragment;

public class ActionFragment extends Fragment {

    public FinishListener finishListener;

    public ActionListener actionListener;

    public boolean active = false;

    public void notifyAction() {}

    public void notifyActionWithValue(String value) {
    }

    public void clearState() {}

    public void reportPageView() {}

    public void scrollToTop() {}

    public interface FinishListener {
        void onFinish();
    }

    public interface ActionListener {
        void onAction();
    }
}
