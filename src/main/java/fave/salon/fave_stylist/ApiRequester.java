package fave.salon.fave_stylist;

import e.d.d.f_2;
import e.d.d.g_2;
import e.d.d.o_2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import l.x;

import p.t;
import p.u;
import p.z.a.a_2;

/**
 * Every outcome comes back as UTF-8 JSON bytes. Failures and exceptions carry status false, data
 * null and a message.
 */
public class ApiRequester {
    private static final x httpClient = new x().E()
            .b(30, TimeUnit.SECONDS)
            .G(30, TimeUnit.SECONDS)
            .I(30, TimeUnit.SECONDS).a();
    private static final f_2 gson = new g_2().d().b();
    private static final u retrofit = new u.b_2()
            .b("https://backend.example/api/")
            .f(httpClient)
            .a(a_2.f(gson))
            .d();
    private static final ApiService apiService = retrofit.b(ApiService.class);


    public static byte[] request(String uri, String method, HashMap<String, Object> data) {


        try {
            t<o_2> resp;
            // Only the exact string "GET" sends a GET. Anything else, even "get", is sent as a
            // POST with data.
            if (method.equals("GET")) {
                resp = apiService.get(uri).i();
            } else {
                resp = apiService.post(uri, data).i();
            }

            o_2 jsonObject = null;
            if (resp.e() && resp.a() != null) {
                jsonObject = resp.a();
                return new f_2().q(jsonObject).getBytes("UTF8");
            } else {
                HashMap<String, Object> data1 = new HashMap<>();
                data1.put("data", null);
                data1.put("message", resp.f());
                data1.put("status", false);
                return gson.r(data1).getBytes("UTF8");
            }
        } catch (Exception e) {
            HashMap<String, Object> errorData = new HashMap<>();
            errorData.put("data", null);
            errorData.put("message", e.getLocalizedMessage());
            errorData.put("status", false);

            String dataN = gson.r(errorData);

            // Starts empty, so an encoding failure still returns a non-null array of length 0.
            byte[] jsonStringAsBytes = new byte[0];
            try {
                jsonStringAsBytes = dataN.getBytes("UTF8");
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonStringAsBytes;
        }



    }
}
