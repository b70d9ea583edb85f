// Stand-in for the AndroidX data-binding runtime's DataBindingUtil (not served by any registry):
// inflates a layout and binds it through the merged mapper.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        // Unlike the library, merge layouts go unbound.
        View root = inflater.inflate(layoutId, parent, false);
        T binding = (T) sMapper.getDataBinder(null, root, layoutId);
        if (attachToParent) {
            parent.addView(root);
        }
        return binding;
    }
}
