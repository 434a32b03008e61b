package com.bravefen.stubs.pubsub;

import com.google.protobuf.Empty;
import com.google.protobuf.Timestamp;
import com.google.pubsub.v1.AcknowledgeRequest;
import com.google.pubsub.v1.ModifyAckDeadlineRequest;
import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PublishResponse;
import com.google.pubsub.v1.PublisherGrpc;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.ReceivedMessage;
import com.google.pubsub.v1.StreamingPullRequest;
import com.google.pubsub.v1.StreamingPullResponse;
import com.google.pubsub.v1.SubscriberGrpc;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Google Pub/Sub, reached by the program's Pub/Sub client as its emulator host (pubsub.emulator.host or
 * PUBSUB_EMULATOR_HOST): a gRPC server on this machine that takes Publish and serves StreamingPull, Acknowledge and
 * ModifyAckDeadline. A topic's messages go to the subscription of the same name (projects are not told apart), which
 * keeps them until a pull stream is open on it; each message is delivered once. It keeps the ids of the messages that
 * were acknowledged.
 */
public class PubSubStub {

    private final Server server;
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
    private final AtomicLong messageIds = new AtomicLong();
    private final List<String> acknowledged = new CopyOnWriteArrayList<>();

    public PubSubStub(int port) {
        server = NettyServerBuilder.forAddress(new InetSocketAddress("localhost", port)).addService(new Publisher())
                .addService(new Subscriber()).build();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        PubSubStub stub = new PubSubStub(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        stub.start();
        System.out.println("Pub/Sub stand-in listening on localhost:" + stub.getPort());
        stub.server.awaitTermination();
    }

    public void start() throws IOException {
        server.start();
    }

    public void stop() {
        server.shutdownNow();
    }

    public int getPort() {
        return server.getPort();
    }

    public List<String> getAcknowledged() {
        return acknowledged;
    }

    private Subscription subscription(String name) {
        return subscriptions.computeIfAbsent(name.substring(name.lastIndexOf('/') + 1), id -> new Subscription());
    }

    /** The messages of one subscription that wait for a pull stream, and the pull streams open on it. */
    private static final class Subscription {

        private final Deque<ReceivedMessage> waiting = new ArrayDeque<>();
        private final List<StreamObserver<StreamingPullResponse>> streams = new ArrayList<>();
        private int next;

        synchronized void offer(ReceivedMessage message) {
            while (!streams.isEmpty()) {
                StreamObserver<StreamingPullResponse> stream = streams.get(next++ % streams.size());
                try {
                    stream.onNext(StreamingPullResponse.newBuilder().addReceivedMessages(message).build());
                    return;
                } catch (RuntimeException closed) {
                    streams.remove(stream);
                }
            }
            waiting.add(message);
        }

        synchronized void open(StreamObserver<StreamingPullResponse> stream) {
            streams.add(stream);
            while (!waiting.isEmpty() && !streams.isEmpty()) {
                offer(waiting.poll());
            }
        }

        synchronized void close(StreamObserver<StreamingPullResponse> stream, boolean complete) {
            if (streams.remove(stream) && complete) {
                stream.onCompleted();
            }
        }
    }

    private final class Publisher extends PublisherGrpc.PublisherImplBase {

        @Override
        public void publish(PublishRequest request, StreamObserver<PublishResponse> responses) {
            PublishResponse.Builder response = PublishResponse.newBuilder();
            long now = System.currentTimeMillis();
            for (PubsubMessage message : request.getMessagesList()) {
                String id = Long.toString(messageIds.incrementAndGet());
                System.out.println("Pub/Sub stand-in: message " + id + " to " + request.getTopic() + ": "
                        + message.getData().toStringUtf8());
                subscription(request.getTopic()).offer(ReceivedMessage.newBuilder().setAckId(id)
                        .setMessage(message.toBuilder().setMessageId(id).setPublishTime(
                                Timestamp.newBuilder().setSeconds(now / 1000).setNanos((int) (now % 1000) * 1_000_000)))
                        .build());
                response.addMessageIds(id);
            }
            responses.onNext(response.build());
            responses.onCompleted();
        }
    }

    private final class Subscriber extends SubscriberGrpc.SubscriberImplBase {

        @Override
        public StreamObserver<StreamingPullRequest> streamingPull(StreamObserver<StreamingPullResponse> responses) {
            PullStream stream = new PullStream(responses);
            ((ServerCallStreamObserver<StreamingPullResponse>) responses).setOnCancelHandler(() -> stream.close(false));
            return stream;
        }

        @Override
        public void acknowledge(AcknowledgeRequest request, StreamObserver<Empty> responses) {
            acknowledged.addAll(request.getAckIdsList());
            responses.onNext(Empty.getDefaultInstance());
            responses.onCompleted();
        }

        @Override
        public void modifyAckDeadline(ModifyAckDeadlineRequest request, StreamObserver<Empty> responses) {
            responses.onNext(Empty.getDefaultInstance());
            responses.onCompleted();
        }
    }

    /** One pull stream: its first request names the subscription; later ones may carry acknowledgements. */
    private final class PullStream implements StreamObserver<StreamingPullRequest> {

        private final StreamObserver<StreamingPullResponse> responses;
        private volatile Subscription subscription;

        PullStream(StreamObserver<StreamingPullResponse> responses) {
            this.responses = responses;
        }

        @Override
        public void onNext(StreamingPullRequest request) {
            acknowledged.addAll(request.getAckIdsList());
            if (subscription == null) {
                subscription = subscription(request.getSubscription());
                subscription.open(responses);
            }
        }

        @Override
        public void onError(Throwable t) {
            close(false);
        }

        @Override
        public void onCompleted() {
            close(true);
        }

        void close(boolean complete) {
            if (subscription != null) {
                subscription.close(responses, complete);
            }
        }
    }
}
