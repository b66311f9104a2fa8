/*
 * Lists saved favorite addresses from FavoriteDao in an expandable list. Tapping a child row opens
 * DetailActivity, long-pressing a group row asks to delete that entry, and long-pressing a child
 * row shares the formatted address. Every database call opens its own DAO and closes it straight
 * after. A null result from loadAll or deleteById means there are no favorites, and the layout
 * then switches to the empty view. When totalcount exceeds FavoriteDao.MAX_ITEMS, the count label
 * shows "shown / total".
 */
package kr.co.dortavik.s9juso;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import kr.co.dortavik.ez_juso.R;

public class FavoriteActivity extends BaseActivity {

	/**
	 * Set to this in onCreate. The click and delete paths use it as their context.
	 */
	Context context;
	ExpandableListView listView;
	TextView emptyView;
	TextView countView;
	ViewGroup contentLayout;
	JusoListAdapter adapter;
	/**
	 * Holds the DAO's most recent result. It is replaced after each single delete, but
	 * deleteAllFavorites leaves it as it was.
	 */
	JusoResult favorites;
	ImageView deleteButton;


	/**
	 * The id captured here is passed to deleteFavorite only when the positive button is pressed.
	 * The back key just dismisses the dialog.
	 */
	public void confirmDeleteFavorite(Context context, final int id) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("즐겨찾기 삭제");
		alertDialog.setMessage("삭제 하시겠습니까?");
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		alertDialog.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFavorite(id);
			}
		});
		alertDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Built the same way as the single-delete dialog, but the positive button wipes every
	 * favorite.
	 */
	public void confirmDeleteAll(Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("즐겨찾기 전체 삭제");
		alertDialog.setMessage("모두 삭제 하시겠습니까?");
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		alertDialog.setPositiveButton("모두 삭제", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteAllFavorites();
			}
		});
		alertDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * deleteById returns the reloaded list, so the adapter and count label are refreshed from it.
	 * When the last favorite is removed, the list comes back null and the empty view is shown
	 * instead.
	 */
	public void deleteFavorite(int id) {
		FavoriteDao dao = new FavoriteDao(context);
		dao.open();
		favorites = dao.deleteById(id);
		dao.close();
		if (favorites == null) {
			emptyView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.GONE);
		}
		else {
			adapter.setResult(favorites);
			adapter.notifyDataSetChanged();
			// Repeats the limit check from onCreate so the count label stays consistent after a
			// delete.
			if (favorites.totalcount > FavoriteDao.MAX_ITEMS) {
				Toast.makeText(context, "최근 등록한 100개만 보여줍니다.", Toast.LENGTH_SHORT).show();
				countView.setText("즐겨찾기: " + favorites.count + " / " + favorites.totalcount + " 건");
			}
			else {
				countView.setText("즐겨찾기: " + favorites.count + " 건");
			}
		}
	}

	/**
	 * Only the visibility changes here. The adapter keeps its old items, because the content
	 * layout is hidden rather than emptied.
	 */
	public void deleteAllFavorites() {
		FavoriteDao dao = new FavoriteDao(context);
		dao.open();
		dao.clearAll();
		dao.close();
		Toast.makeText(context, "모두 삭제되었습니다", Toast.LENGTH_SHORT).show();
		emptyView.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		deleteButton.setVisibility(View.GONE);
	}

	public void deleteAll(View view) {
		confirmDeleteAll(this);
	}

	public void doFinish(View view) {
		finish();
	}

	public void gotoHome(View view) {
		Intent home = new Intent(context, MainActivity.class);
		// REORDER_TO_FRONT brings an existing home screen forward instead of clearing the stack.
		home.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(home);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		context = this;
		listView = (ExpandableListView) findViewById(R.id.el_favorite);
		emptyView = (TextView) findViewById(R.id.noFavorite);
		countView = (TextView) findViewById(R.id.favoriteCount);
		contentLayout = (ViewGroup) findViewById(R.id.favoriteLayout);
		deleteButton = (ImageView) findViewById(R.id.deleteAll);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FavoriteDao dao = new FavoriteDao(context);
		dao.open();
		favorites = dao.loadAll();
		dao.close();
		if (favorites == null) {
			emptyView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.GONE);
		}
		else {
			emptyView.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			if (favorites.totalcount > FavoriteDao.MAX_ITEMS) {
				Toast.makeText(context, "최근 등록한 100개만 보여줍니다.", Toast.LENGTH_SHORT).show();
				countView.setText("즐겨찾기: " + favorites.count + " / " + favorites.totalcount + " 건");
			}
			else {
				countView.setText("즐겨찾기: " + favorites.count + " 건");
			}
		}
		// The adapter is created even when favorites is null.
		adapter = new JusoListAdapter(context, favorites);
		listView.setAdapter(adapter);

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				// Each favorite is a group, so the group position picks the item whatever child
				// was tapped.
				JusoItem item = adapter.getItem(groupPosition);
				if (!JusoUtil.isValidCoordinate(item.coordinate)) {
					// Only warns about a missing coordinate; DetailActivity still opens and
					// disables its own map actions.
					Toast.makeText(context, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
				}
				Intent go = new Intent(context, DetailActivity.class);
				go.putExtra("jusoitem", item);
				startActivity(go);
				return false;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is a packed position, so the type and group are decoded from it. A child
				// long-press shares the address, a group long-press offers deletion, and anything
				// else is not consumed.
				int type = ExpandableListView.getPackedPositionType(id);
				int group = ExpandableListView.getPackedPositionGroup(id);
				JusoItem item = adapter.getItem(group);
				String juso = JusoUtil.formatAddress(item);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					JusoUtil.shareAddress(juso, context);
					return true;
				}
				else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					confirmDeleteFavorite(FavoriteActivity.this, item.id);
					return true;
				}
				return false;
			}
		});

		JusoUtil.sendLog("favorite");
	}

}
