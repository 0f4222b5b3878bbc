/*
 * Reuses the second-level category screen but opens ResumeListActivity instead of the job list.
 * The chosen category's id and name go with it as extras.
 */
package ningxia.com.cn.company;

import android.content.Intent;

import ningxia.com.cn.user.activity.SearchPostTwoActivity;
import ningxia.com.cn.user.entity.PostEntity;

/**
 * 简历搜索的第二级类别，点击后按该类别搜索简历
 */
public class SearchResumeTwoActivity extends SearchPostTwoActivity {

	@Override
	protected Intent getChildIntent(PostEntity post) {
		Intent intent = new Intent(this, ResumeListActivity.class);
		intent.putExtra("postTypeId", post.getSortId());
		intent.putExtra("postTyName", post.getSortName());
		return intent;
	}
}
