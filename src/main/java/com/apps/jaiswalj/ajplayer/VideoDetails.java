/*
 * Holds one video's id, title, duration in milliseconds and file path, and computes the "mm:ss"
 * display string once in the constructor.
 */
package com.apps.jaiswalj.ajplayer;

public class VideoDetails {
    public int getId() {
        return id;
    }
    public String getDisplayDuration() {
        return displayDuration;
    }
    public String getFilePath() {
        return filePath;
    }
    private int id;
    String title;
    int duration;
    String displayDuration;
    String filePath;
    public VideoDetails(int id,String title,int duration,String filePath){
        this.id=id;
        this.title=title;
        this.duration=duration;
        // Fixed here; there are no setters that would change duration afterwards.
        this.displayDuration=durationInSeconds(duration);
        this.filePath=filePath;
    }
    public String getTitle(){
        return this.title;
    }
    public int getDuration(){
        return duration;
    }
    /**
     * E.g. 65000 ms gives 65 s, 1 min 5 s, "01:05"; minutes are not folded into hours.
     */
    public String durationInSeconds(int dur){
        int time=dur/1000;
        int min = time/60;
        int sec = time%60;
        String strMin=Integer.toString(min);
        if(min < 10){
            strMin = "0"+Integer.toString(min);
        }
        String strSec=Integer.toString(sec);
        if(sec < 10){
            strSec = "0"+Integer.toString(sec);
        }
        return (strMin + ":" + strSec);
    }
}
