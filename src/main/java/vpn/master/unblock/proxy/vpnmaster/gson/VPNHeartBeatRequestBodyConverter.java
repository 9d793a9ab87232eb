/*
 * Turns a value into a JSON request body: the adapter writes it through a UTF-8 writer into an
 * in-memory Okio buffer, and the buffered bytes become a RequestBody labelled application/json.
 */
package vpn.master.unblock.proxy.vpnmaster.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class VPNHeartBeatRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE
            = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson vpnheartbeat_gson;
    private final TypeAdapter<T> vpnheartbeat_adapter;

    VPNHeartBeatRequestBodyConverter(Gson vpnheartbeat_gson, TypeAdapter<T> vpnheartbeat_adapter) {
        this.vpnheartbeat_gson = vpnheartbeat_gson;
        this.vpnheartbeat_adapter = vpnheartbeat_adapter;
    }

    @Override public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        // The writer encodes as UTF-8 to match the charset declared in MEDIA_TYPE.
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = vpnheartbeat_gson.newJsonWriter(writer);
        vpnheartbeat_adapter.write(jsonWriter, value);
        // Closing flushes both the JsonWriter and the OutputStreamWriter into the buffer; reading
        // the buffer before this would miss characters still held in the writers.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
