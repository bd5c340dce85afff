// Stand-in for the support library's Fragment under its shrunk name: hands on to android.app.Fragment.
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {
    /** Hook: on create. */
    public void f(Bundle savedInstanceState) {
    }

    /** Hook: creates the view (none by default). */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Hook: activity created; the view exists. */
    public void h(Bundle savedInstanceState) {
    }

    /** Hook: save state. */
    public void j(Bundle outState) {
    }

    /** Hook: resume. */
    public void o() {
    }

    /** Hook: pause. */
    public void p() {
    }

    public void b(Bundle args) {
        setArguments(args);
    }

    public Bundle c() {
        return getArguments();
    }

    public Context e() {
        return getContext();
    }

    public Activity f() {
        return getActivity();
    }

    public String a(int resId) {
        return getString(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        h(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        j(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    @Override
    public void onPause() {
        super.onPause();
        p();
    }
}
