/*
 * Shows the user's chosen image paths as a grid followed by one trailing "add" cell, so the item
 * count is the list size plus one. Image cells show a delete icon and open the full-screen
 * preview. The add cell opens PicDialog with the number of images still allowed out of 9, and
 * shows a toast once that reaches zero. The public result list is shared with its owner; a delete
 * removes from it directly and rebinds every row.
 */
package cn.prironor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.dialog.PicDialog;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.preview.MultiImgShowActivity;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.holderView> {

    private Context context;
    public ArrayList<String> result;
    private LayoutInflater mLayoutInflater;
    /**
     * The cap on picked images. The dialog is told picSize minus the current count.
     */
    private int picSize = 9;

    public OptionAdapter(Context context, ArrayList<String> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public OptionAdapter.holderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's XML layout params are not applied
        // against the RecyclerView.
        return new holderView(mLayoutInflater.inflate(R.layout.option_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionAdapter.holderView holder, @SuppressLint("RecyclerView") final int position) {
        final int size = result.size();

        // With an empty list the only cell is the add cell, so the delete icon is hidden.
        if (size == 0) {
            holder.delIv.setVisibility(View.GONE);
            holder.image.setImageResource(R.mipmap.ic_option_pic);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (picSize == size - 1)
                        return;

                    PicDialog picDialog = new PicDialog(context);
                    // Reads the list size at click time, so an empty list gives 9.
                    picDialog.picSize = picSize - result.size();
                    picDialog.show();

                }
            });
        } else {

            // Computed at bind time; for example 4 images leaves 5.
            final int remaining = picSize - result.size();

            // Only positions 0 to 9 are bound in this branch.
            if (position < picSize + 1) {
                holder.delIv.setVisibility(View.GONE);
                // The cell just past the last image is the add cell. With 3 images that is
                // position 3.
                if (position == size) {//如果等于图片长度证明要显示加号图片
                    holder.image.setImageResource(R.mipmap.ic_option_pic);
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // At 9 images the add cell shows a toast and opens no dialog.
                            if(remaining==0){
                                ToastUtils.showToast("ئەڭ كۆپ بولغاندا 9 پارچە سۈرەت تاللىيالايسىز");
                                return;
                            }
                            PicDialog picDialog = new PicDialog(context);
                            picDialog.picSize = remaining;
                            picDialog.show();
                        }
                    });
                } else {
                    // Only real image cells get the delete icon, and it opens the preview at this
                    // cell's index.
                    holder.delIv.setVisibility(View.VISIBLE);
                    GlideUtils.load(holder.image, result.get(position));
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MultiImgShowActivity.class);
                            ///////图片预览
                            intent.putStringArrayListExtra("photos", result);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        // Removes by the position captured at bind time. notifyDataSetChanged then rebinds every
        // cell, so positions and the remaining count are recomputed. Deleting index 1 of [a,b,c]
        // leaves [a,c] and 3 cells.
        holder.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.remove(position);
                notifyDataSetChanged();

            }
        });
    }


    @Override
    public int getItemCount() {
        // The extra cell is the add button, so 9 images still give a tenth cell.
        return result.size() + 1;
    }


    /**
     * Caches the image and delete views once per holder so that binds do not look them up again.
     */
    class holderView extends RecyclerView.ViewHolder {
        QMUIRadiusImageView image;
        ImageView delIv;

        holderView(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            delIv = itemView.findViewById(R.id.delIv);
        }
    }
}
