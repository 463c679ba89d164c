/*
 * Binds a list of product beans to list rows, each showing a description text and an image fetched
 * over HTTP. Images live in an LRU memory cache keyed by URL. On a miss, getView starts a
 * BitmapWorkerTask and puts an AsyncDrawable into the ImageView that holds a weak link back to
 * that task, so a recycled row can find and cancel a download it no longer needs. The task
 * downloads and caches the image on a background thread. onPostExecute then sets the image only if
 * the view's current drawable still belongs to that same task.
 */
package com.normelor.lingdong.tomoloo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bean.ProductDetailsBean;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ShowPLAdapter extends BaseAdapter {
    private Bitmap mLoadingBitmap;
    private LruCache<String, BitmapDrawable> mMemoryCache;
    private List goods;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Every element of goods must be a ProductDetailsBean, because getItem casts without checking.
     */
    public ShowPLAdapter(Context context, List goods) {
        this.context = context;
        this.goods = goods;
        this.inflater = LayoutInflater.from(context);
        this.mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.color.white);
        // The image cache may use an eighth of the maximum heap.
        int memClass = (int) Runtime.getRuntime().maxMemory() / 8;
        // sizeOf reports each entry's bitmap byte count, so the limit above is in bytes. With a
        // 256 MB heap, the cache holds up to 32 MB of decoded images before it evicts the least
        // recently used entry.
        this.mMemoryCache = new LruCache<String, BitmapDrawable>(memClass) {
            @Override
            protected int sizeOf(String str, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    @Override
    public int getCount() {
        return this.goods.size();
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public ProductDetailsBean getItem(int position) {
        // Throws ClassCastException if the list holds any other type at this position.
        return (ProductDetailsBean) this.goods.get(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final ProductDetailsBean bean = getItem(i);
        final String paths = bean.getImagepath();
        // A recycled row already carries its ViewHolder as its tag, so view lookups happen only
        // when a row is first inflated.
        if (view == null) {
            view = this.inflater.inflate(R.layout.search_goods_item, (ViewGroup) null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.img_search_good);
            viewHolder.description = (TextView) view.findViewById(R.id.tv_search_good_descp);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.description.setText(bean.getDecp());
        // On a cache hit the image is set at once and no task is started.
        BitmapDrawable drawable = getBitmapFromMemoryCache(paths);
        if (drawable != null) {
            viewHolder.image.setImageDrawable(drawable);
        } else if (cancelPotentialWork(paths, viewHolder.image)) {
            BitmapWorkerTask task = new BitmapWorkerTask(viewHolder.image);
            // The placeholder must be in place before execute, so that the view's drawable points
            // at this task. onPostExecute uses that link to decide whether the view still wants
            // the result.
            viewHolder.image.setImageDrawable(new AsyncDrawable(this.context.getResources(), this.mLoadingBitmap, task));
            task.execute(paths);
        }
        return view;
    }

    /**
     * Returns null when the view is null, when its drawable is not an AsyncDrawable (for example a
     * finished image), or when the weak task reference has been cleared.
     */
    private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
            return null;
        }
        return null;
    }

    /**
     * Returns true when the caller should start a new load. Example: a recycled row whose task
     * loads URL A is asked for URL B, so A's task is cancelled with interruption and true is
     * returned. Asked for A again, it returns false.
     */
    public boolean cancelPotentialWork(String url, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            String bitmapData = bitmapWorkerTask.imageUrl;
            // imageUrl is assigned only in doInBackground. A task that has not started running yet
            // still has null here, so it is cancelled even if it would have loaded the same URL.
            if (bitmapData != null && bitmapData.equals(url)) {
                return false;
            }
            bitmapWorkerTask.cancel(true);
            return true;
        }
        return true;
    }

    /**
     * The first drawable stored for a key wins; later puts for that key are ignored.
     */
    public void addBitmapToMemoryCache(String key, BitmapDrawable bitmap) {
        if (getBitmapFromMemoryCache(key) == null) {
            this.mMemoryCache.put(key, bitmap);
        }
    }

    public BitmapDrawable getBitmapFromMemoryCache(String key) {
        return this.mMemoryCache.get(key);
    }

    /**
     * Returns the view only while it is alive and its drawable still belongs to this task. A
     * collected view gives null through getBitmapWorkerTask(null). A recycled view carrying a
     * newer task's placeholder fails the identity check.
     */
    private ImageView getAttachedImageView(BitmapWorkerTask task) {
        ImageView imageView = (ImageView) task.imageViewReference.get();
        if (task == getBitmapWorkerTask(imageView)) {
            return imageView;
        }
        return null;
    }

    /**
     * Any failure, such as a connect timeout after 5 s, a read timeout after 10 s, or a stream
     * that cannot be decoded, is printed and yields null. The connection is disconnected in every
     * case.
     */
    private Bitmap downloadBitmap(String str) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(str).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    private class ViewHolder {
        TextView count;
        TextView description;
        TextView pv;
        ImageView image;
    }

    /**
     * Shows the loading bitmap while linking an ImageView back to its task. The link is weak, so
     * the drawable does not keep a finished or cancelled task alive.
     */
    class AsyncDrawable extends BitmapDrawable {
        private WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            this.bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return this.bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Loads one image for one ImageView; the URL is the first argument given to execute.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
        String imageUrl;
        private WeakReference imageViewReference;   // each task its own view

        public BitmapWorkerTask(ImageView imageView) {
            this.imageViewReference = new WeakReference(imageView);
        }

        @Override
        protected BitmapDrawable doInBackground(String... strArr) {
            this.imageUrl = strArr[0];
            Bitmap bitmap = ShowPLAdapter.this.downloadBitmap(this.imageUrl);
            if (bitmap == null) return null;   // nothing to show or cache
            BitmapDrawable drawable = new BitmapDrawable(ShowPLAdapter.this.context.getResources(), bitmap);
            // Caching happens on the worker thread, so the image is cached even if this task's
            // view has since been reused for another row.
            ShowPLAdapter.this.addBitmapToMemoryCache(this.imageUrl, drawable);
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // Runs on the UI thread. A cancelled task does not reach this method, and a result for
            // a view now showing another row is dropped.
            ImageView imageView = ShowPLAdapter.this.getAttachedImageView(this);
            if (imageView != null && result != null) {
                imageView.setImageDrawable(result);
            }
        }
    }
}
