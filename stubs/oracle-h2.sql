-- Reemplazo (stub) para H2: define la función TO_NUMBER de Oracle, que usa la consulta de
-- ValidacionAnexoApsImpl.construirMapas y que H2 no trae.
CREATE ALIAS TO_NUMBER FOR 'java.lang.Double.parseDouble';
