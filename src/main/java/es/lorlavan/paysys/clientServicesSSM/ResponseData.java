/*
 * Carries the outcome of a server call: the HTTP code, an application status code and a message,
 * with constants naming the related headers.
 */
package es.lorlavan.paysys.clientServicesSSM;

public class ResponseData {
    public static final String HEADER_STATUS_CODE = "status_code";
    public static final String HEADER_STATUS_MSG = "status_msg";
    public static final String HEADER_STATUS_OP = "op";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * The no-argument constructor leaves these defaults: empty message, HTTP code 0 and status
     * code -1.
     */
    private String statusMsg = "";
    private int respuestaHttp = 0;
    private int statusCode = -1;

    public ResponseData(){

    }

    public ResponseData(int respuestaHttp, int statusCode, String statusMsg){
        this.respuestaHttp = respuestaHttp;
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    public int getRespuestaHttp(){
        return this.respuestaHttp;
    }

    public int getStatusCode(){ return this.statusCode;}

    public String getStatusMsg(){
        return this.statusMsg;
    }

    public void setStatusCode(int codigo){
        this.statusCode = codigo;
    }

    public void setStatusMsg(String statusMsg){
        this.statusMsg = statusMsg;
    }

    public void setRespuestaHttp(int codigo){
        this.respuestaHttp = codigo;
    }


}
