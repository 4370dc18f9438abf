/*
 * Backs a list view of images loaded from the app's assets, each with an integer id and an
 * editable quantity. addImage decodes the asset and appends an item. getView binds an item to a
 * possibly recycled row, and edits in the row's quantity field are written back to the item found
 * through the field's position tag. Tapping an image shows its quantity in a toast and forwards
 * the position to the optional listener.
 */
package com.game.minecraft.path;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageListAdapter extends BaseAdapter {
	
	public class ImageItem {
		public Bitmap bitmap;
		public int id;		
		public int quantity;
		
		public ImageItem(int id, Bitmap bitmap, int quantity) {
			this.bitmap = bitmap;
			this.id = id;
		}
	}
	
	public interface ItemClickListener {
		public void onItemClick(ImageListAdapter adapter, int position);
	}
		
	private Context context;
	private ArrayList<ImageItem> items;
	private LayoutInflater inflater;
	private ItemClickListener listener;
	
	public ImageListAdapter(Context c) {
		super();
		items = new ArrayList<ImageItem>();
		context = c;
		inflater = LayoutInflater.from(context);
	}
		
	/**
	 * Returns null when the asset cannot be opened or read; addImage still appends the item with
	 * that null bitmap.
	 */
	private Bitmap loadBitmap(Context context, String path) {
		AssetManager asm;
		InputStream is;
		Bitmap b;
		
		asm = context.getAssets();
		try {
			is = asm.open(path);
			b = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			return null;
		}
		
		return b;
	}
	
	/**
	 * Every item with a matching id is updated, so duplicate ids all receive the quantity; an
	 * unknown id changes nothing.
	 */
	public void setQuantity(int id, int quantity) {
		Iterator<ImageItem> i = items.iterator();
		ImageItem it;
		
		while(i.hasNext()) {
			it = i.next();
			if(it.id == id)
				it.quantity = quantity;
		}
	}
	public void addImage(int id, String path) {
		Bitmap b;
		ImageItem nItem;
		
		b = loadBitmap(context, path);
		nItem = new ImageItem(id, b, 0);
		this.items.add(nItem);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id returned is the caller-supplied id, not the position.
		return items.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ImageView imgView;	
		EditText quantityText;
		Bitmap bmp;
		
		// The watcher is attached only when a row is inflated, so a recycled row keeps its first
		// watcher; it therefore reads the position from the tag rather than capturing it.
		if(convertView == null) {
			convertView =  inflater.inflate(R.layout.image_text_item, parent, false);
			final EditText quantityEdit = (EditText) convertView.findViewById(R.id.edQuantity);
			quantityEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					int itemPosition;
					// Clearing the field leaves the stored quantity unchanged.
					if(s.toString().equals(""))
						return;
					itemPosition = ((Integer) quantityEdit.getTag()).intValue();	
					items.get(itemPosition).quantity = Integer.parseInt(s.toString());
				}
			});
		} 
		bmp = items.get(position).bitmap;
		
		
		
		imgView = (ImageView) convertView.findViewById(R.id.imgView);
		imgView.setImageBitmap(bmp);
		imgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, Integer.toString(items.get(position).quantity), Toast.LENGTH_LONG).show();
				if(listener != null)
					listener.onItemClick(ImageListAdapter.this, position);
			}
		});
		quantityText = (EditText) convertView.findViewById(R.id.edQuantity);
		// The tag is set before setText because setText fires the watcher, which must then write
		// to this row's current item rather than the one the row showed before.
		quantityText.setTag(Integer.valueOf(position));
		quantityText.setText(Integer.toString(items.get(position).quantity));
		return convertView;
	}

}
