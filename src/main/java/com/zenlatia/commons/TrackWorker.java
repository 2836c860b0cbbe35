package com.zenlatia.commons;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zenlatia.MainApp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job that sends tracking events stored in files, one event per line.
 */
public class TrackWorker extends JobService {

  /**
   * @param line holding the event tag and the json content of the tracking, separated by ':'
   */
  public final void trackFromLine(final String line) {
    new StringBuilder().append("json content").append(line);
      try {

        // Only the first ':' separates the tag, so the json part may contain further colons.
        final String eventTag = line.substring(0, line.indexOf(":"));
        final String json = line.substring(line.indexOf(":") + 1);
        final JSONObject src_json
                = json.length() > 0? new JSONObject(json) : new JSONObject();
        MainApp.portalApi.track(eventTag, src_json, new JSONObject(), "")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TrackWorker::onTrackSent);
      } catch (JSONException e) {
        e.printStackTrace();
      }
  }

  public static void onTrackSent() throws Exception {
    // nothing to do once the event is sent
  }

  /**
   * Sends the events stored line by line in the files of the trackdata folder,
   * then deletes each file that held at least one line.
   */
  public synchronized void processTrackFiles(){
    File trackFolder = new File(MainApp.getInstance().getFilesDir() + "/trackdata");
    if(trackFolder.exists()){//folder exists
      for(final File trackFile : trackFolder.listFiles()){
        if(trackFile.exists()) {//if that file exists
          try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(trackFile)))) {
            String line; boolean trackFileEmpty = true;
            while ((line = br.readLine()) != null) {
              trackFileEmpty = false;
              trackFromLine(line);
            }
            // A file with no lines is kept. The other files are deleted once every line has been
            // handed to trackFromLine, while the sends are still running asynchronously.
            if(!trackFileEmpty){
              trackFile.delete();
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException eIO) {
            eIO.printStackTrace();
          }
        }else {
          // A listed file that no longer exists ends the whole pass, so later files wait for the
          // next run.
          break;//don't process further
        }
      }
    }
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    processTrackFiles();
    // false tells the scheduler the job is finished, while the track calls keep running on their
    // own threads.
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}
