/*
 * Builds one semicolon-separated text row per measurement and appends it to a .txt file, named by
 * the caller, in a folder under the public Downloads directory; it can also read that whole file
 * back. Callers set the time and any of moisture, temperature and salinity, then call
 * saveDataToFile, which writes the row and resets every pending value. Each row therefore carries
 * only the values set since the previous save. readFromFile reuses the folder and file name of the
 * last save on the same instance.
 */
package com.app.marcin.tabactivity;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileSave {

    //---------------------------- Variables used in this class ---------------------------//

    private boolean bExternalStorage;
    private boolean bInternalStorage;

    private String sTimeToSave="";
    private String sDataLineToSave="";

    private String FOLDER = "/FOM2_data";
    private String FILE_NAME = "HBET0000";

    /**
     * Each pending value holds its own leading separator, so an unset value is just ";" and every
     * row keeps the same five fields.
     */
    private String moisture=";";
    private String temperature=";";
    private String salinity=";";

    private File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private String DIR;
    private File myFilePath;

    //-------------------------------------------------------------------------------------//

    public void addMoistureToSave(String sMsg){
        moisture= ";"+sMsg;
    }

    public void addTemperatureToSave(String sMsg){
        temperature= ";"+sMsg;
    }

    public void addSalinityToSave(String sMsg){
        salinity= ";"+sMsg;
    }

    /**
     * The parts are joined as given, with no zero padding or range checks.
     */
    public void setDataAndTime(String sDay, String sMonth, String sYear, String sHour, String sMin, String sSec){ //setting time before saving
        sTimeToSave = sDay+"."+sMonth+"."+sYear+" "+sHour+":"+sMin+":"+sSec;
    }

    public void saveDataToFile(String sFileName, int channelNo){ //file saving method

        try {
            FILE_NAME = sFileName; //set file name

            myFilePath = new File(path.toString() + FOLDER);
            if (!myFilePath.exists()) myFilePath.mkdirs(); //create directory if doesn't exist

            File myFile = new File(myFilePath, "/" + FILE_NAME + ".txt"); //create file for writing
            // true opens in append mode, so each call adds a row instead of overwriting the file.
            // Both are closed when the block ends, also when writing fails.
            try (FileOutputStream fileOutputStream = new FileOutputStream(myFile,true); //init file output
                 OutputStreamWriter myOutWriter = new OutputStreamWriter(fileOutputStream)) {

                // Example: channel 3 with only temperature "21.4" set gives "T;3;;21.4;", where T
                // is the time string; the unset moisture and salinity leave empty fields.
                myOutWriter.append( sTimeToSave+";"+channelNo+moisture+temperature+salinity+"\n" ); //write string to file
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Pending values are cleared even when writing failed, so a failed row is not carried into
        // the next save.
        sTimeToSave="";sDataLineToSave="";
        moisture=";";temperature=";";salinity=";";

    }


    public String readFromFile() { //reading data from file
        String ret = "";

        // Reads the file named by the last saveDataToFile call. Before any save myFilePath is
        // null, so the open fails and an empty string comes back, as it does for any read error.
        try (FileInputStream inputStream = new FileInputStream(myFilePath +"/"+FILE_NAME+".txt")) {

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString+"\n");
                }

                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
