/*
 * Inflates a layout and wires one tap target there to open GuangActivity; nothing else happens in
 * this fragment.
 */
package com.renrenor.quwen_super;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LightFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guang, container, false);
        // The listener is attached on every view creation, so a recreated view gets its own
        // listener.
        view.findViewById(R.id.yingguang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity starts the new screen, so it goes on top of the activity
                // holding this fragment.
                getActivity().startActivity(new Intent(getActivity(), GuangActivity.class));
            }
        });
        return view;
    }
}
