/*
 * Requests a list of URLs one after another on a background thread and reports progress in a modal
 * alert. run walks the urls and names arrays by the same index, calls connect for each non-null
 * entry and appends each name and outcome to log. When it finishes, it shows the log in an alert
 * that leads back to the screen that was current at the start. connect and run share the result
 * and log strings and the static connecting flag, which run checks before starting the next
 * request.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class HttpSender implements Runnable{

	public String[] urls=null,names=null;
	private String result="",log="";
	public Display display;
	public String currentUrl=null;
	public static boolean connecting=false;
	
	public HttpSender(String[] urls,String[] names,Display display){
		this.names=names;
		this.urls=urls;
		this.display=display;
	}
	/**
	 * Runs the sequence on a new thread, so the blocking network calls happen off the caller's
	 * thread.
	 */
	public final void start2(){
		new Thread(this).start();
	}
	
	public final synchronized void run(){
		
		boolean go=true;
		int index=0;
		Alert alert = new Alert("HTTP CONNECT");
		alert.setTimeout(Alert.FOREVER);
		Displayable disp=display.getCurrent();
		display.setCurrent(alert);
		connecting=false;
		while (go){
			if(!connecting){
				try{
					
					if(urls[index]!=null){
						try{
							currentUrl=urls[index];
							System.out.println("http connect:"+currentUrl);
							log=log+"\n"+names[index]+":";
							connect(currentUrl);
							alert.setString("now sending:"+names[index]+"\n"+log);
							display.setCurrent(alert);
							System.gc();
						} catch (Exception e) {
							log=log+result+"-"+e;
							
							// connect sets connecting to true first and clears it only on its last
							// line, so after a thrown error it is cleared here or the loop would
							// spin without advancing.
							connecting=false;
							display.setCurrent(alert);
							
							System.out.println("http connect fail:"+currentUrl);
						}
					}
					
				}	catch (Exception e) {
				}
				if(index==urls.length){
					go=false;
					continue;
				}
				index++;
			
			}
		}	
			
			alert.setString("sending end"+log);
			this.display.setCurrent(alert, disp);
	}

	
	public final void connect(String url) throws IOException {
		result="false";
		connecting=true;
		HttpConnection hc = null;
		InputStream is = null;
		try {
			hc = (HttpConnection) Connector.open(url);

			int rc = hc.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + rc);
			}

			is = hc.openInputStream();
			hc.getType();
			// getLength gives -1 when the server sends no length, so result becomes OK only for a
			// 200 response that declares a positive length; otherwise it stays false.
			int len = (int)hc.getLength();
			
			if (len > 0) {
				result="OK";
			} 
		} catch (ClassCastException e) {
			// A URL whose connection is not an HTTP connection fails the cast and is reported as
			// an illegal argument.
			throw new IllegalArgumentException("Not an HTTP URL");
		} finally {
			if (is != null) {
				is.close();
			}
			if (hc != null) {
				hc.close();
			}
		}
		
		log=log+result;
		
		connecting=false;
	}

}
