/*
 * Tests the default methods of the Mongo service interfaces through ItemService, a small
 * implementation of five of them over an in-memory mongo-java-server. The server and the client
 * are created once for all tests. Before each test the database is dropped and a new MongoTemplate
 * and service are built, so no test sees another's documents. The switches on ItemService are
 * plain fields, so a test can change the behaviour between calls.
 */
package com.bravefen.core.mongo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.data.mongodb.core.query.Criteria.where;

import com.bravefen.core.documents.BaseDocument;
import com.bravefen.core.exceptions.GlobalException;
import com.bravefen.core.exceptions.TransaccionalException;
import com.bravefen.core.mappers.BaseMapper;
import com.bravefen.core.models.Option;
import com.bravefen.core.models.dtos.BaseDTO;
import com.bravefen.core.mongo.repositories.ExtraOperationsRepository;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.annotation.Id;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationPipeline;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.support.MongoRepositoryFactory;

/**
 * The Mongo service interfaces, implemented the way a caller would, on mongo-java-server.
 */
class MongoServicesTest {

    static MongoServer server;
    static MongoClient client;
    MongoTemplate template;
    ItemService service;

    @BeforeAll
    static void startServer() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port. The client URI is then built from the port that
        // was actually bound.
        server.bind("127.0.0.1", 0);
        client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
    }

    @AfterAll
    static void stopServer() {
        // The client is closed before the server stops, so no connection is left open against a
        // stopped server.
        client.close();
        server.shutdownNow();
    }

    @BeforeEach
    void newService() {
        template = new MongoTemplate(client, "catalogue");
        // Dropping the database keeps the tests independent of the order in which they run.
        template.getDb().drop();
        service = new ItemService(template);
    }

    @Test
    void savesAndListsDocuments() throws GlobalException {
        ItemDTO zinc = dto("Zinc", true);

        ItemDTO saved = service.save(zinc);
        service.save(dto("Iron", false));

        assertNotNull(saved.getId());
        // The timestamps are set on the DTO that was passed in, not only on the returned copy.
        assertNotNull(zinc.getCreated());
        assertNotNull(zinc.getUpdated());
        // The inactive Iron is listed too, so findAll does not filter on activo, and the order is
        // the order of insertion.
        assertEquals(List.of("Zinc", "Iron"), service.findAll().stream().map(ItemDTO::getNombre).toList());
    }

    @Test
    void deletesLogicallyOrPhysically() throws GlobalException {
        String zinc = service.save(dto("Zinc", true)).getId();
        String iron = service.save(dto("Iron", true)).getId();

        // A logical delete keeps the document and returns it with activo set to false.
        assertFalse(service.deleteById(zinc).getActivo());
        // Turning the switch off makes the next delete physical, so the document is removed.
        service.logical = false;
        service.deleteById(iron);

        assertFalse(service.getCrudRepository().findById(zinc).orElseThrow().getActivo());
        assertTrue(service.getCrudRepository().findById(iron).isEmpty());
        // Deleting an id that no longer exists throws with the code E-ERR-DEL.
        assertEquals("E-ERR-DEL", assertThrows(TransaccionalException.class, () -> service.deleteById(iron)).getCode());
    }

    @Test
    void buildsOptionsWithAndWithoutTheDefaultOption() throws GlobalException {
        String zinc = service.save(dto("Zinc", true)).getId();
        service.save(dto("Iron", false));
        service.save(dto("Aspirin", true));

        // Plain options keep the order of insertion and include inactive entries, with the active
        // flag copied per entry.
        List<Option<String>> plain = service.options();
        service.defaultOption = true;
        service.activeOnly = true;
        service.ordered = true;
        List<Option<String>> chosen = service.options();

        assertEquals(List.of("Zinc", "Iron", "Aspirin"), plain.stream().map(Option::getLabel).toList());
        assertEquals(zinc, plain.get(0).getValue());
        assertEquals(List.of(true, false, true), plain.stream().map(Option::getActive).toList());
        // With all three switches on, the default entry comes first, Iron is dropped as inactive,
        // and the rest are sorted by label: Aspirin before Zinc.
        assertEquals(List.of("Limpiar campo...", "Aspirin", "Zinc"), chosen.stream().map(Option::getLabel).toList());
        // While the default option is on, this filter gives only the default entry.
        assertEquals(List.of("Limpiar campo..."), service.optionsByFilter("any").stream().map(Option::getLabel).toList());
    }

    @Test
    void updatesFieldsFindsAndModifiesAndAggregates() throws GlobalException {
        String zinc = service.save(dto("Zinc", true)).getId();
        service.save(dto("Iron", true));
        service.save(dto("Aspirin", false));
        // The repository's single abstract method supplies the template, so a lambda returning
        // this test's template is enough.
        ExtraOperationsRepository<Item> extra = () -> template;

        // The call returns the count of modified documents, here 1.
        assertEquals(1L, service.updateField(Update.update("nombre", "Zinc 50mg"), List.of(where("_id").is(zinc)), Item.class));
        // The same update again changes nothing, because the name already holds that value. A
        // count of 0 makes the service throw E-ERR-UPD.
        assertEquals("E-ERR-UPD", assertThrows(GlobalException.class, () -> service.updateField(
                Update.update("nombre", "Zinc 50mg"), List.of(where("_id").is(zinc)), Item.class)).getCode());
        // Both criteria apply, and Iron is the only active document with that name, so one
        // document is modified.
        assertEquals(1L, extra.updateField(Update.update("activo", false),
                List.of(where("nombre").is("Iron"), where("activo").is(true)), Item.class));
        // The assertion below expects the document after the update, not before it.
        Item modified = extra.findAndModify(Update.update("nombre", "Zinc 25mg"), List.of(where("_id").is(zinc)), Item.class);
        // Once Iron is deactivated, Aspirin and Iron are the inactive documents, sorted by name in
        // ascending order.
        List<Item> active = service.aggregationQuery(new AggregationPipeline(List.of(
                Aggregation.match(where("activo").is(false)), Aggregation.sort(Sort.Direction.ASC, "nombre"))), "items", Item.class);

        assertEquals("Zinc 25mg", modified.nombre);
        assertEquals(List.of("Aspirin", "Iron"), active.stream().map(item -> item.nombre).toList());
    }

    private static ItemDTO dto(String nombre, boolean activo) {
        ItemDTO dto = new ItemDTO();
        dto.setNombre(nombre);
        dto.setActivo(activo);
        return dto;
    }

    /**
     * The collection name here must match the name given to aggregationQuery.
     */
    @Document("items")
    static class Item extends BaseDocument {
        @Id
        String id;
        String nombre;
    }

    public static class ItemDTO extends BaseDTO {
        private static final long serialVersionUID = 1L;
        private String id;
        private String nombre;

        public String getId() { return id; }

        public void setId(String id) { this.id = id; }

        public String getNombre() { return nombre; }

        public void setNombre(String nombre) { this.nombre = nombre; }
    }

    /**
     * MongoRepositoryFactory builds the implementation at runtime; there is no Spring context in
     * this test.
     */
    interface ItemRepository extends MongoRepository<Item, String> {
    }

    static class ItemMapper implements BaseMapper<ItemDTO, Item> {
        public List<ItemDTO> documentListToDtoList(List<Item> documents) { return documents.stream().map(this::documentToDto).toList(); }

        public List<Item> dtoListToDocumentList(List<ItemDTO> dtos) { return dtos.stream().map(this::dtoToDocument).toList(); }

        public ItemDTO documentToDto(Item document) {
            // Reusing dto() copies the name and the activo flag; the id is set after it.
            ItemDTO dto = dto(document.nombre, document.getActivo());
            dto.setId(document.id);
            return dto;
        }

        public Item dtoToDocument(ItemDTO dto) {
            Item document = new Item();
            document.id = dto.getId();
            document.nombre = dto.getNombre();
            document.setActivo(dto.getActivo());
            return document;
        }
    }

    /** The caller's part: repository, mapper, logger and the switches it overrides. */
    static class ItemService implements MongoCreateService<ItemDTO, Item>, MongoListService<ItemDTO, Item>,
            MongoDeleteService<ItemDTO, String, Item>, MongoOptionService<ItemDTO, String, String, Item>, MongoCustomService<Item> {
        final MongoTemplate template;
        final ItemRepository repository;
        /**
         * Deletes are logical unless a test turns this off. The other switches start false.
         */
        boolean logical = true;
        boolean defaultOption;
        boolean activeOnly;
        boolean ordered;

        ItemService(MongoTemplate template) {
            this.template = template;
            this.repository = new MongoRepositoryFactory(template).getRepository(ItemRepository.class);
        }

        public ItemRepository getCrudRepository() { return repository; }

        public BaseMapper<ItemDTO, Item> getMapperService() { return new ItemMapper(); }

        public Logger getLogger() { return LoggerFactory.getLogger(ItemService.class); }

        public MongoTemplate getMongoTemplate() { return template; }

        public boolean isLogical() { return logical; }

        public boolean configureDefaultOption() { return defaultOption; }

        public Boolean getFilterByActive() { return activeOnly; }

        public boolean orderByLabel() { return ordered; }

        /**
         * Several of the interfaces provide these parser defaults, so Java requires the class to
         * override them and choose one explicitly.
         */
        public ItemDTO parser(Item document) { return MongoCreateService.super.parser(document); }

        public Item parser(ItemDTO dto) { return MongoCreateService.super.parser(dto); }

        public List<ItemDTO> parser(List<Item> documents) { return MongoListService.super.parser(documents); }
    }
}
