/*
 * Runs a network diagnosis for each configured domain in turn and shows the results in a text
 * view. onCreate copies the domain list from MamAgentHelper into a local queue and starts the
 * first request. Each finished diagnosis is posted through mamAgentManager, appended to echoView,
 * and then triggers the next request, so only one diagnosis runs at a time. The bottom button
 * closes the activity.
 */
package ray.toolkit.pocketx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mam.agent.netdiagno.OnNetDiagnoListener;

import java.util.ArrayList;

import ray.toolkit.pocketx.ResourceIds.IdRes;
import ray.toolkit.pocketx.ResourceIds.LayoutRes2;
import ray.toolkit.pocketx.util.MamAgentHelper;

public class NEURSNetworkActivity extends Activity implements View.OnClickListener,
		OnNetDiagnoListener {

	private TextView echoView;
	/**
	 * False until the first result arrives: the first result replaces the "diagnosing" text, and
	 * later results are appended below it.
	 */
	boolean receivedInfo = false;
	MamAgentHelper mamAgentManager;
	ArrayList<String> arrayListDomain;

	@Override
	public void onClick(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_neursnetwork);

		mamAgentManager=new MamAgentHelper();
		
		echoView = (TextView) findViewById(IdRes.echo);
		findViewById(IdRes.btnBottom).setOnClickListener(this);
		echoView.setText(String.format("网络诊断id:%s\r\n诊断中。。。\r\n",MamAgentHelper.getDiagnoseId()));

		arrayListDomain=new ArrayList<String>();
		// When getDomains returns null the queue stays empty, so requestDomain starts nothing and
		// the waiting text remains.
		if(MamAgentHelper.getDomains()!=null)
			arrayListDomain.addAll(MamAgentHelper.getDomains());
		  
		requestDomain();
	}

	@Override
	public void onDiagnoFinished(final String result) {
		// 显示诊断结果，然后继续诊断下一个域名
		mamAgentManager.post(new Runnable() {
			@Override
			public void run() {
				// The regex matches a literal backslash followed by n, turning escaped newlines in
				// the result into real line breaks.
				String value=result.replaceAll("\\\\n", "\n");
				if (!receivedInfo) {
					receivedInfo = true;
					echoView.setText(String.format("网络诊断id:%s\r\n\r\n%s\r\n",MamAgentHelper.getDiagnoseId(),value));
				} else {
					echoView.setText(String.format("%s%s\r\n",echoView.getText(),value));
				}
				// Starting the next domain only after this result is shown keeps the queue
				// strictly sequential.
				requestDomain();
			}
		});

	}

	void requestDomain() {
		// The chain ends when the agent is null or the queue is empty, because no further callback
		// is then requested.
		if (MamAgentHelper.getAgent() != null && arrayListDomain.size() > 0) {
			String domain=arrayListDomain.get(0);
				arrayListDomain.remove(0);
			// Empty entries are removed and skipped by recursing to the next queued domain.
			if(TextUtils.isEmpty(domain)){
				requestDomain();
				return;
			}
		

			MamAgentHelper.getAgent().netDiagno(domain, "安卓诊断", this);
		}

	}

}
