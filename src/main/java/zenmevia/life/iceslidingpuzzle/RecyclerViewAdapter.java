package zenmevia.life.iceslidingpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows level labels in a grid. Levels up to the reached one get the unlocked look, and the
 * reached level pulses unless everything is complete.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private String[] mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Read once in the constructor. Later changes to REACHED_LEVEL are not seen by this adapter.
     */
    private int reachedLevel;
    private final Context context;

    // data is passed into the constructor
    RecyclerViewAdapter(Context context, String[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
        SharedPreferences sharedPref = context.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        reachedLevel = sharedPref.getInt("REACHED_LEVEL", 1);
    }

    // inflates the item layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the level number and its locked/unlocked look to each item
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every label must parse as an integer, or a NumberFormatException is thrown. Locking is
        // decided by the label's number, not by the position.
        if (Integer.parseInt(mData[position]) <= reachedLevel) {
            holder.mainLayout.setBackgroundResource(R.drawable.level_ripple);

            // Only the current level pulses. Once all are complete the reached level exceeds every
            // label, so nothing matches anyway.
            if (Integer.parseInt(mData[position]) == reachedLevel && !MainActivity.allComplete) {
                Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.pulse);
                holder.mainLayout.startAnimation(startAnimation);
            }
        } else {
            holder.mainLayout.setBackgroundResource(R.drawable.locked_ripple);
        }
        holder.myTextView.setText(mData[position]);
    }

    // total number of items
    @Override
    public int getItemCount() {
        return mData.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout mainLayout;
        TextView myTextView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.item_text);
            mainLayout = itemView.findViewById(R.id.item_main_layout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the item is being laid
                // out or removed.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Throws ArrayIndexOutOfBoundsException for ids outside 0..length-1.
        return mData[id];
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
