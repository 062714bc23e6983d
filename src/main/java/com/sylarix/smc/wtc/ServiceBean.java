/*
 * Session bean that sends a request package to a Tuxedo service through WebLogic WTC and parses
 * the reply. request clears the per-call fields and gets a connection from JNDI. It makes sure
 * ServiceConfig is loaded, maps the lower-cased child name to a user function and a service name,
 * puts the function in front of the payload and calls the service. The reply is stripped of
 * unpaired high bytes, and its message count and four-field heads fill packageHead and the error
 * fields. The body is returned unless the category is -3, and the error getters reparse
 * packageHead.
 */
package com.sylarix.smc.wtc;

import com.sylarix.smc.ServiceConfig;
import com.sylarix.utility.SysConst;
import com.sylarix.utility.error.UserException;
import com.sylarix.utility.string.Str;

import java.io.UnsupportedEncodingException;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.TypedString;

public class ServiceBean implements SessionBean {
    static final boolean VERBOSE = true;

    private SessionContext ctx;
    /**
     * Reply text of the last request. After parsing it is packageHead followed by the body.
     */
    private String responsePackage = "";
    /**
     * The first message's four head fields, each followed by the delimiter. The error getters
     * parse this string, not the fields below.
     */
    private String packageHead = "";
    private int errorCatalog=0;
    private int errorNo = 0;
    /**
     * Module and message fields of all heads joined by "->". They are filled by request and
     * carried by the UserException it throws.
     */
    private String errorModule = "";
    private String errorMessage = "";

    /**
    * You can get a transactional context,
    * environment naming context, get caller principal info,
    * etc when a business method is executed.
    */
    public void setSessionContext(SessionContext ctx) {
        this.ctx = ctx;
    }

    public void ejbActivate() {}
    public void ejbPassivate() {}
    public void ejbRemove() {}
    public void ejbCreate() throws CreateException {}

    /**
     * 消息处理
     * @param childProcessName
     * @param requestPackage
     * @return
     * @throws UserException
     */

    public String request(String childProcessName, String requestPackage
        ) throws UserException, Exception {

       // The bean keeps these values between calls, so each request starts from blank values.
       packageHead = "";
       responsePackage = "";
       errorCatalog=0;
       errorNo = 0;
       errorModule = "";
       errorMessage = "";

       TuxedoConnection tps = null;
       try
       {
            TuxedoConnectionFactory tcf = null;
           InitialContext ic = new InitialContext();
           tcf = (TuxedoConnectionFactory) ic.lookup("tuxedo.services.TuxedoConnection");
           tps = tcf.getTuxedoConnection();
       }
       catch(NamingException e)
       {
           // A failed factory lookup is reported as category -98, number -1006.
           throw new UserException(-98,-1006,"ServiceBean.request","无法找到TuxedoConnectionFactory : ",e.toString());
       }

        try
        {
            // ServiceConfig keys are trimmed but not lower-cased, so only child names written in
            // lower case in the XML can match.
            String strChildProcessName = childProcessName.toLowerCase();
            // Passing false loads the file only on the first call. Later changes to the file need
            // a forced init.
            ServiceConfig.init(SysConst.getProperty("SERVICE_CONFIG_FILE"), false);
            String userFunction = getuserFunctionValue(strChildProcessName);
            String fromCoding =System.getProperty("Service.request.FromCoding");
            String toCoding =System.getProperty("Service.request.ToCoding");

            // The request is converted only when both properties are set: its fromCoding bytes are
            // re-read as toCoding. An unknown charset is printed, and the package goes on
            // unchanged.
            if (fromCoding != null && toCoding != null)
            {
                try {
                    requestPackage = new String(requestPackage.getBytes(fromCoding), toCoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The service receives the lower-cased user function, then the data delimiter, then
            // the payload.
            requestPackage = (new StringBuffer()).append(userFunction.toLowerCase()).append(SysConst.getProperty("PACKAGE_DATA_DELIMITER")).append(requestPackage).toString();
            // The call uses flags 0. The reply buffer must be a TypedString, or the cast throws.
            responsePackage = ( (TypedString) tps.tpcall(getServiceProcessName(strChildProcessName), new TypedString(requestPackage),0).getReplyBuffer() ).toString();
        }
        finally
        {
            // The connection is ended even when the config lookup, the conversion or the call
            // throws.
            tps.tpterm();
        }
        // Both steps use platform-default bytes. When exist finds a broken double-byte character,
        // correct(byte[]) drops the unpaired bytes and the text is rebuilt.
        responsePackage = this.exist(responsePackage)?new String(this.correct(responsePackage.getBytes())):responsePackage;

        int index = responsePackage.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"),0);
        // The reply must begin with a message count ended by the head delimiter. Otherwise -1001
        // is thrown.
        if(index==-1)
        {
            throw new UserException(-98,-1001,"ServiceBean.request");
        }

        int messageCount = 0;
        try
        {
            messageCount = Integer.parseInt(responsePackage.substring(0,index).trim());
        }
        catch(Exception e)
        {
            // A count that is not an integer is reported as -1002.
            throw new UserException(-98,-1002,"ServiceBean.request");
        }

        String strMessageHeads = null;

        // Skipping index+1 removes exactly one character, which matches a one-character delimiter.
        responsePackage = responsePackage.substring(index+1);

        if(messageCount!=0)
        {
            // The heads are read as four fields per message, up to the position Str.getPos gives
            // for 4*messageCount delimiters.
            strMessageHeads = responsePackage.substring(0,Str.getPos(responsePackage,SysConst.getProperty("PACKAGE_HEAD_DELIMITER"),0,4*messageCount));
            String messageFields[] = Str.split(strMessageHeads,SysConst.getProperty("PACKAGE_HEAD_DELIMITER"));

            int delimeterIndexOfHead = Str.getPos(responsePackage,SysConst.getProperty("PACKAGE_HEAD_DELIMITER"),0,4);
            // Only the first message's four fields become packageHead, so the category and number
            // come from that message.
            this.packageHead = responsePackage.substring(0,delimeterIndexOfHead+1);

            int delimeterIndexOfPackage = Str.getPos(responsePackage,SysConst.getProperty("PACKAGE_HEAD_DELIMITER"),0,4*messageCount);
            // The other heads are cut out, and the first head is put back in front of the body.
            responsePackage = this.packageHead + responsePackage.substring(delimeterIndexOfPackage+1);

            for(int i=0;i<messageFields.length;i++)
            {
                // Field 2 of each head is the module and field 3 the message. For fields
                // {0,0,m1,ok,0,0,m2,done}, errorModule becomes "m1->m2" and errorMessage becomes
                // "ok->done".
                if(i%4==2)
                {
                    this.errorModule = this.errorModule + messageFields[i]+"->";
                }
                if(i%4==3)
                {
                    this.errorMessage = this.errorMessage + messageFields[i] + "->";
                }
            }

            // Drop the trailing "->" that the loop leaves.
            this.errorModule = this.errorModule.substring(0,this.errorModule.lastIndexOf("->"));
            this.errorMessage = this.errorMessage.substring(0,this.errorMessage.lastIndexOf("->"));
        }
        else
        {
            // With no messages, a head of four "0" fields is built, so the category and number
            // read back as 0.
            this.packageHead =
                (new StringBuffer("0")).append(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"))
                .append("0").append( SysConst.getProperty("PACKAGE_HEAD_DELIMITER")).append("0")
                .append( SysConst.getProperty("PACKAGE_HEAD_DELIMITER")).append("0")
                .append( SysConst.getProperty("PACKAGE_HEAD_DELIMITER") ).toString();
            responsePackage = this.packageHead + responsePackage;
        }

        // responsePackage starts with packageHead in both branches, so the body begins right after
        // its last character.
        int delimeterIndex = this.packageHead.length() - 1;
        this.errorCatalog = getErrorCatalog();
        this.errorNo = getErrorNo();

        // Only category -3 throws. A category of 0 or any other value returns the trimmed body.
        if(errorCatalog==0)
        {
            return responsePackage.substring(delimeterIndex+1).trim();
        }
        else if(errorCatalog==-3)
        {
            throw new UserException(errorCatalog,errorNo,this.errorModule,this.errorMessage);
        }
        else
        {
            return responsePackage.substring(delimeterIndex+1).trim();
        }
    }

    public String getResponsePackage()

    {
        return responsePackage;
    }

    /**
     * 读取配置文件，获取配置信息
     */
    private String getServiceProcessName(String childProcessName)
    {
        return ServiceConfig.getServiceProcessName(childProcessName);
    }

    private String getuserFunctionValue(String childProcessName)
    {
        return ServiceConfig.getuserFunctionValue(childProcessName);
    }

    /**
     * @return int
     */
    public int getErrorCatalog() throws Exception
    {
        String str = "";
        try
        {

            // Reads the first field. With no delimiter the substring throws, and the catch passes
            // the exception on unchanged.
            int firstDelimeterIndex = packageHead.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"));
            str = packageHead.substring(0,firstDelimeterIndex).trim();
            return Integer.parseInt(str);
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * @return int
     */
    public int getErrorNo() throws Exception
    {
        String str="";
        try
        {
            int firstDelimeterIndex = packageHead.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"));
            // Reads the second field: skip past the first delimiter, then read up to the next one.
            str = packageHead.substring(firstDelimeterIndex+1);
            String errorNo= str.substring(0,str.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"))).trim();
            return  (new Integer(errorNo)).intValue();
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * @return String
     */
    public String getErrorModule() throws Exception
    {
        String str="";
        try
        {

            int firstDelimeterIndex = packageHead.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"));
            // Reads the third field, which is returned untrimmed.
            str = packageHead.substring(firstDelimeterIndex+1);
            str= str.substring(str.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"))+1);
            return str.substring(0,str.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER")));
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * @return String
     */
    public String getErrorMessage() throws Exception
    {
        String str = "";
        try
        {

            int firstDelimeterIndex = packageHead.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"));
            // Reads the fourth field by skipping three delimiters. It is returned untrimmed.
            str = packageHead.substring(firstDelimeterIndex+1);
            str = str.substring(str.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"))+1);
            str = str.substring(str.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER"))+1);
            return str.substring(0,str.indexOf(SysConst.getProperty("PACKAGE_HEAD_DELIMITER")));
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Treats ascii as a separator, and i marks the previous separator. A negative byte just before
     * a separator is blanked when the segment since i changes byte length after decoding and
     * re-encoding. A '?' right after that separator is blanked too.
     */
    private static String correct(String src, byte ascii)
    {
        int i, j;
        String str = "";

        if (src == null) return "";
        byte[] gb = src.getBytes();

        i = 0;
        j = 0;
        for(j=0; j<gb.length; j++){
            if(gb[j] == ascii){
                if( j!=0){
                    if( j == 1 && gb[0] < 0){
                        gb[0] = (byte)' ';
                    }
                    if(gb[j-1] < 0){
                        byte[] tmp = new byte[j-i-1];
                        System.arraycopy(gb, i+1, tmp, 0, tmp.length);
                        String strTmp = new String(tmp);
                        if(strTmp != null){
                            if(strTmp.getBytes().length != tmp.length){
                                gb[j-1] = (byte)' ';
                            }
                        }

                        if(j < gb.length - 1){
                            if(gb[j+1] == (byte)'?'){
                                gb[j+1] = (byte)' ';
                            }
                        }
                    }
                }
                i = j;
            }

        }
        str = new String(gb);

        return str;
    }

    /**
     * 判断字符串str中是否存在不完整的双字节字符
     * @param str String
     * @return boolean
     */
    public boolean exist(String str)
    {
        if (str == null) return false;
        int k = 0;
        byte[] gb = str.getBytes();
        for(int j=0; j<gb.length; j++){
            if(gb[j] > 0){
                if((j-k)%2 != 0){
                    return true;
                }
                k = j - 1;
            }
        }
        return false;
    }

    /**
     * 将byte[]中不成对的汉字字节过滤掉
     * @param gb byte[]
     * @return byte[]
     */
    public byte[] correct(byte[] gb)
    {
        if (gb == null) return null;
        byte[] t = new byte[gb.length];
        int cnt = 0;
        int len = gb.length-1;
        for(int j=0; j<gb.length; j++){
          if(gb[j] < 0){
              if(j < len){
                  if(gb[j+1] >= 0){
                      continue;
                  }
                  t[cnt++] = gb[j];
                  t[cnt++] = gb[++j];
              }
          }else{
              t[cnt++] = gb[j];
          }
        }
        // Trim the work buffer to the bytes that were kept.
        byte[] tmp = new byte[cnt];
        System.arraycopy(t, 0, tmp, 0, cnt);
        return tmp;
    }

}
