// Replacement for the PopView library's PopField: pops a view (grows and fades out), removes it, then calls back.
package rb.popview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class PopField {
    public interface PCompletionHandler {
        void execute(Object... parms);
    }

    public static PopField attach2Window(Activity activity) {
        return new PopField();
    }

    public void popView(final View view, final PCompletionHandler handler) {
        view.animate().scaleX(2f).scaleY(2f).alpha(0f).setDuration(300).withEndAction(() -> {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
            if (handler != null) handler.execute();
        });
    }
}
