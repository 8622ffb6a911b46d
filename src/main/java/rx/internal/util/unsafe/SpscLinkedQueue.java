/*
 * Unbounded queue for one producer and one consumer, built from linked nodes that start at a
 * single empty node used as both producerNode and consumerNode. offer links a new node after
 * producerNode with lazySet and then advances producerNode. poll and peek read the node after
 * consumerNode and return null when none is linked. poll turns the node it took into the new empty
 * head.
 */
package rx.internal.util.unsafe;

import rx.internal.util.a.Node;

public final class SpscLinkedQueue<E> extends BaseLinkedQueue<E> {
    public SpscLinkedQueue() {
        spProducerNode(new Node());
        spConsumerNode(this.producerNode);
        this.consumerNode.lazySet(null);
    }

    public final boolean offer(E nextValue) {
        if (nextValue == null) {
            throw new NullPointerException("null elements not allowed");
        }
        Node node = new Node(nextValue);
        this.producerNode.lazySet(node);
        // Only the producer reads producerNode, so advancing it with a plain write is enough once
        // the link has been published.
        this.producerNode = node;
        return true;
    }

    public final E poll() {
        E e = null;
        Node<E> node = (Node<E>) this.consumerNode.get();
        if (node != null) {
            e = node.getValue();
            this.consumerNode = node;
        }
        return e;
    }

    public final E peek() {
        Node<E> node = (Node<E>) this.consumerNode.get();
        return node != null ? node.value : null;
    }
}
