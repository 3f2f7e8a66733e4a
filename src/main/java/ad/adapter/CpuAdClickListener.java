package ad.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nx.sdk.coinad.duad.DUNativeCpuTabFragment;
import com.nx.sdk.coinad.report.ReportHelper;

/**
 * Click listener for du cpu ad
 **/
public class CpuAdClickListener implements View.OnClickListener {

    public final DUNativeCpuTabFragment.NewsAdapter adapter;
    public final DUNativeCpuTabFragment.NewsViewHolder viewHolder;

    public CpuAdClickListener(DUNativeCpuTabFragment.NewsAdapter adapter, DUNativeCpuTabFragment.NewsViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Only type 1 items handle clicks. The position is read at click time, so a recycled row
        // acts on its current item. The report goes out only while the fragment has an activity
        // that is not finishing, tagged with the activity's simple name and the fragment title.
        // A row being removed or laid out has no position and takes no click.
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        if (1 == ((FeedItem) adapter.fragment.mDataList.get(viewHolder.getAdapterPosition())).type) {
            ((FeedItem) adapter.fragment.mDataList.get(viewHolder.getAdapterPosition())).data.handleClick(viewHolder.rootView);
            if (adapter.fragment.getActivity() != null && !adapter.fragment.getActivity().isFinishing()) {
                ReportHelper.reportFunc(adapter.fragment.mContext, adapter.fragment.getActivity().getClass().getSimpleName() + "_news_click," + adapter.fragment.mTitle);
            }
        }
    }
}
