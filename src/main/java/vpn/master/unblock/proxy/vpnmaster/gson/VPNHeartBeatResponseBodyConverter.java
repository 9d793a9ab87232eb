/*
 * Parses an HTTP response body into T by streaming its characters into a Gson JsonReader and
 * reading with the adapter the factory chose.
 */
package vpn.master.unblock.proxy.vpnmaster.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class VPNHeartBeatResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson vpnheartbeat_gson;
    private final TypeAdapter<T> vpnheartbeat_adapter;

    VPNHeartBeatResponseBodyConverter(Gson vpnheartbeat_gson, TypeAdapter<T> vpnheartbeat_adapter) {
        this.vpnheartbeat_gson = vpnheartbeat_gson;
        this.vpnheartbeat_adapter = vpnheartbeat_adapter;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        try {
            return vpnheartbeat_adapter.read(vpnheartbeat_gson.newJsonReader(value.charStream()));
        } finally {
            // Closed in finally, so the body is released whether parsing succeeds or throws.
            value.close();
        }
    }
}
