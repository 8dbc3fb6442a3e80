package pl.galretra.antibot.wrapper;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.galretra.antibot.libs.kong.unirest.core.Unirest;

public class IpApiWrapper {

    /**
     * Holds at most 10,000 addresses. An entry expires 8 hours after it was written, and reads do
     * not extend that.
     */
    private static final @NotNull Cache<String, AnalyzeResponse> analyzeCache = Caffeine.newBuilder()
            .maximumSize(10_000)
            .expireAfterWrite(Duration.ofHours(8))
            .build();

    /**
     * Analyzes an IP address and returns its information.
     *
     * @param address IP address to analyze
     * @return {@link AnalyzeResponse} containing IP details
     */
    public static @NotNull AnalyzeResponse analyzeAddress(@NotNull final String address) {
        // On a miss the lookup runs inside the cache, so concurrent calls for one address share a
        // single HTTP request. The result is stored before the status check below. A body that is
        // empty or not JSON maps to no result, which is not stored and stands as a failed lookup.
        final AnalyzeResponse analyzeResponse = Optional.ofNullable(analyzeCache.get(address, k ->  Unirest.get(String.format(API_ANALYZE_IP_ENDPOINT, k))
                .header("User-Agent", API_USER_AGENT)
                .asObject(response -> GSON.fromJson(response.getContentAsString(), AnalyzeResponse.class))
                .getBody()
        )).orElseGet(AnalyzeResponse::new);

        // failed lookups are not kept in the cache
        if(analyzeResponse.status == AnalyzeResponse.Status.fail) {
            // The failed result is still returned to this caller; dropping it only makes the next
            // call query again. Callers that read the entry before this line can get the same
            // failure.
            analyzeCache.invalidate(address);
        }

        return analyzeResponse;
    }

    /**
     * Analyzes an IP address asynchronously and returns its information.
     *
     * @param address IP address to analyze
     * @return {@link CompletableFuture} containing {@link AnalyzeResponse}
     */
    public static @NotNull CompletableFuture<AnalyzeResponse> analyzeAddressAsync(@NotNull final String address) {
        // With no executor given, this runs the blocking HTTP lookup on the common ForkJoinPool.
        return CompletableFuture.supplyAsync(() -> analyzeAddress(address));
    }

    protected static final @NotNull Gson GSON = new Gson();
    protected static final @NotNull String API_MAIN_URL = System.getProperty("antibot.ipapi.url", "http://ip-api.com/json/");
    protected static final @NotNull String API_ANALYZE_IP_ENDPOINT = API_MAIN_URL + "%s?fields=status,country,countryCode,isp,proxy,hosting";
    protected static final @NotNull String API_USER_AGENT = "IP API Wrapper/2.5.0(in: 'antibot')";

    @ToString
    @EqualsAndHashCode
    public static class AnalyzeResponse implements Serializable {
        @SerializedName("status") public @NotNull Status status = Status.fail;
        @SerializedName("country") public @Nullable String country;
        @SerializedName("countryCode") public @Nullable String countryCode;
        @SerializedName("isp") public @Nullable String isp;
        /**
         * These are boxed so that a key missing from the JSON stays null.
         */
        @SerializedName("proxy") public @Nullable Boolean proxy;
        @SerializedName("hosting") public @Nullable Boolean hosting;

        public enum Status {
            success, fail
        }
    }
}
