/*
 * Fetches a magazine's special issues from the API on a pool thread, writes the list into the
 * local database and then reports to the listener on the main thread. A null body or any
 * exception, including one from the database steps, reaches onSpecialIssueFailed; otherwise
 * onSpecialIssueCompleted gets the holder. The constructor starts the work, so creating the object
 * is the whole call.
 */
package com.newstand.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.googleinapp.billing.EvrorexServices;
import com.newstand.db.DbHelper;
import com.newstand.model.IssueDetailsHolder;

public class GetMagazineSpecialIssuesTask {

    public GetMagazineSpecialIssuesTask(final IGetMagazineSpecialIssueTask listener, final String magazineId) {
        new AsyncTask<String, Void, IssueDetailsHolder>() {
            @Override
            protected IssueDetailsHolder doInBackground(String... params) {
                try {
                    IssueDetailsHolder holder = EvrorexServices.getNormalServices().getMagazineSpecialIssues(params[0]).execute().body();
                    if (holder != null) {
                        // The listener also serves as the database's Context. It must therefore be
                        // a Context, such as an Activity; otherwise the cast throws, the catch
                        // returns null and the fetch is reported as failed.
                        DbHelper dbHelper = new DbHelper((Context) listener);
                        dbHelper.open();
                        dbHelper.insertMagazineIssues(params[0], holder.getSpecialIssueList());
                        dbHelper.close();
                    }
                    return holder;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(IssueDetailsHolder holder) {
                super.onPostExecute(holder);
                if (holder != null)
                    listener.onSpecialIssueCompleted(holder);
                else
                    listener.onSpecialIssueFailed();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
    }

    public interface IGetMagazineSpecialIssueTask {
        void onSpecialIssueCompleted(IssueDetailsHolder issueDetailsHolder);

        void onSpecialIssueFailed();
    }
}
