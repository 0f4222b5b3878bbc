/*
 * Binds job seekers to list rows showing name, sex, wanted job, degree, experience, city, salary
 * and self-description, with a photo loaded in the background. getView reuses row views through a
 * ViewHolder stored as the view's tag. showPhoto fills the photo from an in-memory cache, or
 * starts a download that caches the bitmap and shows it only if the row still wants that URL.
 */
package ningxia.com.cn.company.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ningxia.com.cn.R;
import ningxia.com.cn.common.http.HttpUtil;
import ningxia.com.cn.user.entity.PersonEntity;

/**
 * 企业端求职者列表，type 1 为人才库简历列表（目前只有这一种）
 */
public class CommUserAdapter extends BaseAdapter {

	private List<PersonEntity> list;
	private Context context;
	/**
	 * Bitmaps keyed by photo URL. Only successful downloads are stored, so a failed URL is tried
	 * again the next time its row is bound.
	 */
	private Map<String, Bitmap> photos = new HashMap<String, Bitmap>();

	public CommUserAdapter(List<PersonEntity> list, Context context, int type) {
		this.list = list;
		this.context = context;
	}

	/**
	 * 性别：1 男，2 女
	 */
	public static String getSexName(String sexId) {
		// Any other id, including null, maps to the empty string.
		if ("1".equals(sexId)) {
			return "男";
		}
		return "2".equals(sexId) ? "女" : "";
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; the holder saves
			// repeating the view lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.comm_user_item, null);
			holder = new ViewHolder();
			holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.user_info = (TextView) convertView.findViewById(R.id.user_info);
			holder.user_desc = (TextView) convertView.findViewById(R.id.user_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonEntity person = list.get(position);
		// String concatenation prints a null field as the word "null".
		holder.user_name.setText(person.getUserName() + "  " + getSexName(person.getSex()) + "  "
				+ person.getUserWantJob());
		holder.user_info.setText(person.getDegree() + " | " + person.getWork_year() + " | "
				+ person.getCityName() + " | " + person.getSalary());
		holder.user_desc.setText(person.getSelf_desc() + "  " + person.getUserLable());
		showPhoto(holder.user_photo, person.getUserPhoto());
		return convertView;
	}

	/**
	 * 图片下载完成前显示默认头像
	 */
	private void showPhoto(final ImageView view, final String url) {
		// The tag records which URL this possibly recycled view wants now, and the download
		// callback compares against it.
		view.setTag(url);
		if (photos.containsKey(url)) {
			view.setImageBitmap(photos.get(url));
			return;
		}
		// The placeholder stays in place until the download finishes, and remains if the download
		// fails.
		view.setImageResource(R.drawable.default_photo);
		// Runs on the thread pool, so several photos download in parallel instead of queuing on
		// the serial executor.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return HttpUtil.getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					photos.put(url, bitmap);
					// If the row has been rebound to another person in the meantime, the bitmap is
					// cached but not shown.
					if (url.equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class ViewHolder {
		ImageView user_photo;
		TextView user_name, user_info, user_desc;
	}
}
