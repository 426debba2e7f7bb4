package com.draneno.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.konnect.AppManager;
import com.draneno.konnect.R;

import java.io.File;

/**
 * Shows tutorial videos from AppManager, where videoName and videoList are read at the same
 * position.
 */
public class TutorialVideoAdapter extends RecyclerView.Adapter<TutorialVideoAdapter.ViewHolder> {
    private Context context;

    public TutorialVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view for the list rows
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_view_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Set item views based on position
        holder.videoName.setText(AppManager.videoName.get(position));

        // Builds a path under the app's external files directory, e.g. <files dir>/<videoList
        // entry>. If getExternalFilesDir returns null, the string starts with "null".
        final String path = context.getExternalFilesDir(null) + File.separator +
                AppManager.videoList.get(position);
        holder.video_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The player reads the file through the app's FileProvider (res/xml/file_paths).
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Item count follows videoName, so videoList must have at least as many entries.
        return AppManager.videoName.size();
    }

    //View Holder class
    //Find all the views in the item layout and save them into variables in this class
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView videoName;
        RelativeLayout video;
        ImageView video_play;

        //Get the objects of row elements here according to their ids
        public ViewHolder(View itemView) {
            super(itemView);

            videoName=(TextView) itemView.findViewById(R.id.video_title);
            video=(RelativeLayout) itemView.findViewById(R.id.video);
            video_play=(ImageView) itemView.findViewById(R.id.video_play);

        }
    }
}
