/*
 * Plugs Gson into Retrofit: for each request or response type Retrofit asks about, the factory
 * fetches a Gson TypeAdapter and wraps it, with the same Gson instance, in a body converter. The
 * two converters then write request objects as UTF-8 JSON and parse response bodies through that
 * adapter.
 */
package vpn.master.unblock.proxy.vpnmaster.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class VPNHeartBeatConverterFactory extends Converter.Factory {

    /**
     * Convenience overload that builds a plain Gson with default settings.
     */
    public static VPNHeartBeatConverterFactory create() {
        return create(new Gson());
    }

    public static VPNHeartBeatConverterFactory create(Gson vpnheartbeat_gson) {
        return new VPNHeartBeatConverterFactory(vpnheartbeat_gson);
    }

    private final Gson vpnheartbeat_gson;

    private VPNHeartBeatConverterFactory(Gson vpnheartbeat_gson) {
        // Rejects a null Gson at construction, so the failure shows here and not later inside a
        // converter call.
        if (vpnheartbeat_gson == null) throw new NullPointerException("vpnheartbeat_gson == null");
        this.vpnheartbeat_gson = vpnheartbeat_gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // Any type Gson can map is accepted and null is never returned, so Retrofit never falls
        // through to a later converter factory.
        TypeAdapter<?> adapter = vpnheartbeat_gson.getAdapter(TypeToken.get(type));
        return new VPNHeartBeatResponseBodyConverter<>(vpnheartbeat_gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = vpnheartbeat_gson.getAdapter(TypeToken.get(type));
        return new VPNHeartBeatRequestBodyConverter<>(vpnheartbeat_gson, adapter);
    }
}
