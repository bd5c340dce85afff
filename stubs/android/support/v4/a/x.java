// Stand-in for the support library's ListFragment under its shrunk name: the view's @android:id/list.
package android.support.v4.a;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class x extends h {
    private ListAdapter adapter;
    private ListView list;

    /** Sets the list's adapter, now or once the view exists. */
    public void a(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    /** The list; IllegalStateException while there is no view. */
    public ListView aa() {
        if (list == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        return list;
    }

    /** Hook: a row was clicked. */
    public void a(ListView l, View v, int position, long id) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnItemClickListener((parent, v, position, id) -> a((ListView) parent, v, position, id));
        if (adapter != null) {
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }
}
