package com.app.coffindancer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.coffindancer.R;
import com.app.coffindancer.data.AddVideo;

import java.util.List;

/**
 * One row a clip, with its number and duration. A tap on the row picks it fitted; where the
 * video can be cropped, the row's crop and fit buttons pick it that way.
 */
final class AddVideoAdapter extends BaseAdapter {

  private final List<AddVideo> list;
  private final Context context;
  private final boolean videoCanBeCropped;
  private AddVideoListener addVideoListener;

  AddVideoAdapter(List<AddVideo> list, Context context, boolean videoCanBeCropped) {
    this.list = list;
    this.context = context;
    this.videoCanBeCropped = videoCanBeCropped;
  }

  void setAddVideoListener(AddVideoListener addVideoListener) {
    this.addVideoListener = addVideoListener;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public AddVideo getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView != null ? convertView
        : LayoutInflater.from(context).inflate(R.layout.add_video_item, parent, false);
    final AddVideo video = list.get(position);
    ((TextView) row.findViewById(R.id.add_video_item_text)).setText(
        context.getString(R.string.add_video_item, position + 1, video.getDuration()));
    row.setOnClickListener(pick(video, "fit"));
    View crop = row.findViewById(R.id.add_video_item_crop);
    View fit = row.findViewById(R.id.add_video_item_fit);
    crop.setOnClickListener(pick(video, "crop"));
    fit.setOnClickListener(pick(video, "fit"));
    crop.setVisibility(videoCanBeCropped ? View.VISIBLE : View.GONE);
    fit.setVisibility(videoCanBeCropped ? View.VISIBLE : View.GONE);
    return row;
  }

  private View.OnClickListener pick(final AddVideo video, final String option) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (addVideoListener != null) {
          addVideoListener.onVideoSelected(video, option);
        }
      }
    };
  }
}
