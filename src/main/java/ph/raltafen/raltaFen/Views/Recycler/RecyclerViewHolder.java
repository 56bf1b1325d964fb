/*
 * A base RecyclerView view holder that keeps the bound model, its position and the item view's
 * context, and passes taps and long presses to up to four optional listeners. An adapter calls
 * onBindView on each bind. That call records the model and position, hands drawing to the
 * subclass's onBind, then installs new click handlers and tags the item view with this holder. The
 * handlers read the listener fields only when an event fires, so the setters work before or after
 * binding.
 */
package ph.raltafen.raltaFen.Views.Recycler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ph.raltafen.raltaFen.Models.Model;

public abstract class RecyclerViewHolder<MODEL extends  Model> extends RecyclerView.ViewHolder {

    protected MODEL data;
    protected int position;
    protected Context context;
    protected OnModelClickListener<MODEL> onModelClickListener;
    protected OnModelLongClickListener<MODEL> onModelLongClickListener;
    protected OnModelViewClickListener<MODEL> onModelViewClickListener;
    protected OnModelViewLongClickListener<MODEL> onModelViewLongClickListener;

    public abstract void onBind(MODEL data, int position);

    public RecyclerViewHolder(View view) {
        super(view);
        context = view.getContext();
    }

    public void onBindView(MODEL data, int position)
    {
        this.data = data;
        this.position = position;
        // The fields are set first, so a subclass's onBind can already read data and position.
        onBind(data, position);
        // The handler holds this call's data and position parameters, not the fields, so a tap
        // reports the values from the bind that installed it. Each bind replaces the handler. When
        // both listeners are set, the model listener fires before the view listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onModelClickListener != null)
                    onModelClickListener.onModelClick(data,position);
                if(onModelViewClickListener != null)
                    onModelViewClickListener.onModelViewClick(view,data,position);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(onModelLongClickListener != null)
                    onModelLongClickListener.onModelLongClick(data,position);
                if(onModelViewLongClickListener != null)
                    onModelViewLongClickListener.onModelViewLongClick(view,data,position);

                // Returning true consumes the long press. With neither long listener set it
                // returns false, so the press is left unhandled.
                return (onModelLongClickListener != null || onModelViewLongClickListener != null);
            }
        });
        // Code that holds only the item view can get this holder back from the tag.
        itemView.setTag(this);
    }

    public String getString(int id)
    {
        // The string is looked up through the context taken from the item view in the constructor.
        return context.getString(id);
    }

    public void setOnModelClickListener(OnModelClickListener<MODEL> onModelClickListener) {
        this.onModelClickListener = onModelClickListener;
    }
    public void setOnModelLongClickListener(OnModelLongClickListener<MODEL> onModelLongClickListener) {
        this.onModelLongClickListener = onModelLongClickListener;
    }

    public void setOnModelViewClickListener(OnModelViewClickListener<MODEL> onModelClickListener) {
        this.onModelViewClickListener = onModelClickListener;
    }
    public void setOnModelViewLongClickListener(OnModelViewLongClickListener<MODEL> onModelLongClickListener) {
        this.onModelViewLongClickListener = onModelLongClickListener;
    }

    public interface OnModelClickListener<MODEL>{
        void onModelClick(MODEL model, int pos);
    }
    public interface OnModelLongClickListener<MODEL>{
        void onModelLongClick(MODEL model, int pos);
    }
    public interface OnModelViewClickListener<MODEL>{
        void onModelViewClick(View view, MODEL model, int pos);
    }
    public interface OnModelViewLongClickListener<MODEL>{
        void onModelViewLongClick(View view, MODEL model, int pos);
    }
}
