/*
 * Sends one byte array over a socket that is already connected, on its own thread. run writes the
 * bytes, then closes a PrintWriter wrapped around the socket's output stream, which also closes
 * the socket; failures are only logged. close() closes the socket from outside.
 */
package com.draneno.konnect;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class MyTCPClient extends Thread
{
    String site;
    String Class;
    byte[] response;
    Socket socket;

    int port ;
    MyTCPClient(String url, int serverport, byte data[] , Socket socket)
    {
        response = data;
        site = url;
        port = serverport;
        this.socket = socket;
    }

    public void run()
    {
        // site must be non-null; an empty string skips sending entirely.
        if(site.equals(""))
        {
            return;
        }
        try
        {
            Log.i("","MyTCPClient.response="+ Home.bytesToHex(response));

            OutputStream regSocketStream = socket.getOutputStream();
            Log.i("","MyTCPClient.write");

            regSocketStream.write(response);
            Log.i("","MyTCPClient.setprinter");

            PrintWriter wr = new PrintWriter(regSocketStream);
            Log.i("","MyTCPClient.send.new");

            wr.flush();
            wr.close();
        }
        catch(Exception e)
        {
            Log.i("","MyTCPClient.client.error="+e);
        }
    }

    public void close()
    {
        try
        {
            socket.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();

        }
    }
}
